/*
 * Serves the sources of the portal's objects to their editors, loading each one from the object's
 * row and its tag row and saving all edited tags in one transaction. A listener on the session's
 * context watches every committed transaction, telling the editors of deleted objects and
 * reloading unmodified objects whose tag rows changed. The listener stays attached from
 * construction until dispose is called.
 */
package solvitix.modules.object;

import java.util.Collection;
import java.util.Map;

import solvitix.editor.DocumentContent;
import solvitix.project.Session;
import solvitix.util.ModificationInfo;

import palio.services.designer.PalioMetaData;

import torn.editor.context.EditContext;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.util.Disposable;

/**
 * The edit context of objects' sources. An object's content is its type and the "content" of its
 * "object tags" row (same key), loaded from the session's data and saved to it. The editors of an
 * object that is not modified follow the saves of other designers; an object deleted leaves them.
 */
public class ObjectEditContext extends EditContext implements ModificationInfo, Disposable {

    private final OmeaContext context;
    private final StorageErrorHandler handler;
    /**
     * Tag rows share their key with the object they belong to, so an object's id maps to its tag
     * id through the key alone.
     */
    private final SimplePool tags = (SimplePool) PalioMetaData.getInstance().getPool("object tags");

    private final ContextListener commitHandler = new ContextListener() {
        // Reports a deleted object only when it has edits or open editors here. A changed tag row
        // is mapped back to its object by key and reloaded only when the object has no local
        // edits, so unsaved work is never replaced by another designer's save.
        public void transactionCommited(TransactionNotice notice) {
            for (OmeaObjectId id : notice.getDeletedObjects())
                if (id.getPool() == PalioMetaData.objects() && (isItemModified(id) || !getEditors(id).isEmpty()))
                    fireItemDeleted(id);
            for (OmeaObjectId id : notice.getChangedObjects())
                if (id.getPool() == tags) {
                    OmeaObjectId object = PalioMetaData.objects().getObjectId(((SimplePool.Id) id).getKey());
                    if (!isItemModified(object))
                        reload(object, handler);
                }
        }

        public void contextOpened() {
        }

        public void contextClosed() {
        }
    };

    public ObjectEditContext(Session session, StorageErrorHandler handler) {
        this.context = session.palio().context();
        this.handler = handler;
        // Removed again only by dispose, so a context that is not disposed keeps receiving
        // commits.
        context.addContextListener(commitHandler);
    }

    protected Object loadContent(Object item, String contentType) throws StorageException {
        try {
            OmeaObjectId id = (OmeaObjectId) item;
            OmeaObject object = context.get(id);
            OmeaObjectId type = object.getReference("object-type");
            OmeaObject tag = context.get(tags.getObjectId(((SimplePool.Id) id).getKey()), false);
            // The type is the key of the object-type reference, or null without one. A missing tag
            // row or a null content attribute both read as an empty source, so a new object opens
            // with "".
            return new DocumentContent(type == null ? null : (Long) ((SimplePool.Id) type).getKey(),
                                       tag == null || tag.getAttribute("content") == null ? "" : (String) tag.getAttribute("content"));
        } catch (OmeaException e) {
            throw new StorageException(e);
        }
    }

    protected void storeContents(Map<Object, Object> contents) throws StorageException {
        // Every edited tag goes into one transaction: any failure rolls back all of them, so a
        // save never stores only part of the objects. Only the tag text is written; the type is
        // not saved here.
        TransactionContext transaction = new TransactionContext(context);
        try {
            for (Map.Entry<Object, Object> content : contents.entrySet())
                transaction.getEditable(tags.getObjectId(((SimplePool.Id) content.getKey()).getKey()))
                           .setAttribute("content", ((DocumentContent) content.getValue()).getTag());
            transaction.commit();
        } catch (OmeaException e) {
            transaction.rollback();
            throw new StorageException(e);
        }
    }

    public Collection getModifiedItems() {
        return getModifiedItemList();
    }

    /**
     * The source of a modified object as it is now.
     */
    public Object getItemContent(Object id) {
        DocumentContent content = (DocumentContent) getContent(id);
        // Null when the object has no loaded content.
        return content == null ? null : content.getTag();
    }

    public void dispose() {
        context.removeContextListener(commitHandler);
    }

}
