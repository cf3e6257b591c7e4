/*
 * Builds the object module of the designer: a navigator and selector on one side and, on the
 * other, a split editor with the content editor above and the tabbed features below, plus the
 * menus, toolbar and actions around them. Selection in objectSelector drives almost everything:
 * action enablement, the content editor, the tabs, the reference tools and the action updater all
 * listen to it or read it. Edits are held in the shared ObjectEditContext until save or cancel,
 * and storage failures go through one handler. Import reads exported records from a file into one
 * transaction that is committed only if every record is accepted.
 */
package solvitix.modules;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseObjectByCode;
import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.object.EditorHistoryFeature;
import solvitix.modules.object.FavoriteObjectsFastAccess;
import solvitix.modules.object.ModifiedObjectsFastAccess;
import solvitix.modules.object.ObjectEditContext;
import solvitix.modules.object.ObjectTabbedFeatures;
import solvitix.navigator.Navigator;
import solvitix.parts.FunctionParts;
import solvitix.parts.MediaParts;
import solvitix.parts.ObjectParts;
import solvitix.parts.PageParts;
import solvitix.parts.ParamParts;
import solvitix.parts.PrivParts;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.tools.export.ExportUtils;
import solvitix.tools.export.ObjectExporter;
import solvitix.tools.export.Record;
import solvitix.tools.export.RecordConsumer;
import solvitix.tools.relgraph.ObjectRelationshipTools;
import solvitix.tools.search.ObjectsFinder;
import solvitix.util.DescriptionResolver;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Navigable;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.gui.ButtonPane;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.JRadioGroup;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.ErrorReportingEditableContextListener;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.FileFormatException;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Ties the selector, the editors and the edit context into one module, and shows items from other
 * modules through Navigable.showItem.
 */
public class ObjectManager extends Module implements Navigable {
    
    /**
     * Supplies objectSelector; the constructor links it to editContext before anything else reads
     * the selector.
     */
    private final Navigator navigator;
    
    /**
     * Holds the current selection, read as an OmeaObjectId by save, cancel, export and the
     * reference tools.
     */
    private final Selector objectSelector;
    
    /**
     * Wraps the split pane returned by createObjectEditor, so startEditing and stopEditing reach
     * both the content editor and the tabs.
     */
    private final Editor objectEditor;
    
    private final ObjectContentEditor contentEditor;

    /**
     * Edit state shared by the content editor, the tabs, the navigator and the finder; save,
     * cancel and action enablement all go through it.
     */
    private final ObjectEditContext editContext;
    
    private final ObjectTabbedFeatures tabs;
    
    /**
     * Built last in the constructor, because it needs the context, editContext and
     * objectSelectionHandler to exist.
     */
    private final ObjectRelationshipTools relationship;
    
    public ObjectContentEditor getContentEditor () { return contentEditor; }
    
    /**
     * Called on a storage failure; it stops editing in the content editor and the tabs before the
     * message is shown, so no half-stored edit stays open behind the dialog.
     */
    private final StorageErrorHandler storageErrorHandler = new StorageErrorHandler() {
        public void handleStorageError (Object itemID, String contentType,StorageException ex)
            { contentEditor.stopEditing (); tabs.stopEditing (); Messages.showErrorMessage (ex); }
    };    
    
    /**
     * The six insert-part actions share the content editor's text insertion target;
     * browseRequestHandler and showItem also call them for function and media lookups.
     */
    private final FunctionParts     action_insertFunction;
    private final ObjectParts       action_insertObject;
    private final MediaParts        action_insertMedia;
    private final PageParts         action_insertPage;
    private final PrivParts         action_insertPriv;
    private final ParamParts        action_insertParam;
    
    // -------------------------------------------------------------------------
    
    private final Action action_importObjects       
        = new GenericAction (
            Language.getText ("objects.import.name"),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/blank.gif")),
            WindowPopupManager.invocation_createSingleWindow (Dynamic.factory ("solvitix.modules.ObjectManager$ImportFrame", new Object[] { this }))
        );
        
    /**
     * Enabled only while the selection is in the "objects" pool, set up by
     * enableWhenObjectSelected in the constructor.
     */
    private final Action action_showReferencedObjects
        = new GenericAction (
            Language.getText ("objects.show-referenced-objects"),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/blank.gif")),
            new MethodInvocation (this, "showReferencedObjects")
        );

    private final Action action_showRefereeObjects
        = new GenericAction (
            Language.getText ("objects.show-referee-objects"),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/blank.gif")),
            new MethodInvocation (this, "showRefereeObjects")            
        );
        
    /**
     * No enabling rule is installed for this action, since it needs no selection and draws the
     * graph for all objects.
     */
    private final Action action_showFullReferenceGraph
        = new GenericAction (
            Language.getText ("objects.show-full-reference-graph"),
            new MethodInvocation (this, "showFullReferenceGraph")
        );
        
    private final Action action_showPartialReferenceGraph
        = new GenericAction (
            Language.getText ("objects.show-partial-reference-graph"),
            new MethodInvocation (this, "showPartialReferenceGraph")
        );
        
    /**
     * Enabled through ActionBuilder for any selected item, unlike the reference actions, which
     * also check the pool.
     */
    private final Action action_exportCurrentObject =
        new GenericAction (
            Language.getText ("objects.export-current-object"),
            new MethodInvocation (this, "exportCurrentObject")
        );
        
    /**
     * The method name is passed as a string to MethodInvocation, so it must stay in step with
     * exportSelectedObjects; the same holds for every MethodInvocation here.
     */
    private final Action action_exportSelectedObjects =
        new GenericAction (
            Language.getText ("objects.export-selected-objects"),
            new MethodInvocation (this, "exportSelectedObjects")
        );
        
    /**
     * Exports the single selected item through the Palio context, with the module frame as the
     * parent window.
     */
    public void exportCurrentObject () 
        { ObjectExporter.exportObject (getFrame (), session.palio ().context (), (OmeaObjectId) objectSelector.getSelectedItem ()); }
    
    /**
     * Passes every item currently selected in the selector, not just the focused one, to the
     * exporter.
     */
    public void exportSelectedObjects ()
        { ObjectExporter.exportObjects (getFrame (), session.palio ().context (), objectSelector.getSelectedItems ()); }
        
    /**
     * Opens the finder as a single window through WindowPopupManager; its factory runs only when
     * the window is first needed.
     */
    public final Action action_findObjects =
        new GenericAction (
            Language.getText ("objects.find-objects"),
            new Property ("SmallIcon", ResourceManager.getIcon ("small/search-in-database.gif")),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/search-in-database.gif")),
            new Property ("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_O, KeyEvent.CTRL_MASK)),
            WindowPopupManager.invocation_createSingleWindow (
                new Factory () {
                    // Wires the finder to objectSelectionHandler, so picking a result selects that
                    // object here.
                    public Object createObject () {
                        ObjectsFinder frame = new ObjectsFinder (session.palio (), editContext);
                        frame.setSelectionDelegate(objectSelectionHandler);
                        return frame;
                    }
                }
            )
        );
    
    /**
     * Modal dialog that chooses the object type and the collision rule for an import.
     * action_importObjects creates it by the binary name
     * "solvitix.modules.ObjectManager$ImportFrame", passing this module as the enclosing instance,
     * so renaming or moving the class means updating that string.
     */
    public final class ImportFrame extends CommonFrame {
        
        /**
         * Index 0 means "modify existing" and index 1 means "create with a different number"; ok()
         * reads only whether index 0 is chosen.
         */
        JRadioGroup     collisionResolutionChoice;    
        StandardForm    form;
        
        /**
         * The parent frame is set before setupFrame and pack, so the dialog is centred after its
         * size is known.
         */
        public ImportFrame () {
            super (Language.getText ("objects.import.title"));
            setModal (true);
            setParentFrame (ObjectManager.this.getFrame ());
            setupFrame ();
            pack ();
            GUIUtils.centerOnScreen (this);
        }
        
        private void setupFrame () {
            // The option order sets the index meaning that ok() relies on: the first entry has to
            // stay "modify existing".
            collisionResolutionChoice 
                = new JRadioGroup (
                    Language.getText ("objects.import.in-case-of-conflict"),
                    new Object[] {
                        Language.getText ("objects.import.modyfy-existing"),
                        Language.getText ("objects.import.create-with-different-number")
                    });
                    
            form = new StandardForm ();
            form.addBevelSeparator ();
            // The type choice field is required: the validator added next rejects a null choice
            // before any import starts.
            session.palio ().types.addChoiceField (form, "type", Language.getText ("types.single"), true, ObjectManager.this.isReadOnly ());
            form.addFieldValidator ("type", FieldValidators.notNull ());
                                    
            ButtonPane buttonBar = GUIUtils.createButtonBar (true, new Object[] { createOkButton (), createCloseButton () });
            buttonBar.setAllButtonsHaveEqualSize (true);
            buttonBar.setBorder (Borders.empty6Pixels);
            
            JPanel pane = new JPanel (new BorderLayout ());
            pane.add (collisionResolutionChoice, "North");
            pane.add (form.getPane (), "Center");
            pane.add (buttonBar, "South");
            pane.setBorder (Borders.empty4Pixels);
            setContentPane (pane);
        }
        
        /**
         * Validates first; on a ValidationException the dialog stays open and shows the error. The
         * field values are read before close(), and the import runs only after the dialog has
         * closed.
         */
        public void ok () {
            try {
                form.validateContents ();
                OmeaObjectId objectType = (OmeaObjectId) form.getField ("type");
                // For example, choosing the second option gives index 1, so
                // modifyExisitingOnCollision is false and colliding ids get new numbers.
                boolean modifyExisitingOnCollision = collisionResolutionChoice.getSelectedIndex () == 0;
                close ();
                importObjects (objectType, modifyExisitingOnCollision);
                
            } catch (ValidationException ex) {
                Messages.showErrorMessage (ex);
            }
        }
        
        protected void frameWasShown () {
            super.frameWasShown ();
        }
        
    }
    
    /**
     * Shared marker returned by the load callback on success. It is compared by identity, which
     * keeps it apart both from a real exception and from a null result.
     */
    private static final Exception SUCCESS = new Exception ();
    
    /**
     * Imports every record of a chosen file into one transaction: each record becomes an object of
     * objectType in the "objects" pool, and its tag goes to the matching "object tags" entry. Any
     * failure rolls back the whole import.
     */
    private void importObjects (
        final OmeaObjectId objectType,
        final boolean      modifyExisitingOnCollision
    ) {        
        TransactionContext transaction = new TransactionContext (session.palio ().context ());
        ErrorReportingEditableContextListener errors
            = new ErrorReportingEditableContextListener ();            
        // The listener records errors raised at each safepoint. The finally block removes it on
        // every exit path.
        transaction.addEditableContextListener (errors);
        try {
            final SimplePool    objects = (SimplePool) session.palio ().pool ("objects");
            final SimplePool    objectsContent = (SimplePool) session.palio ().pool ("object tags");
            // Collects the ids that exist before the import starts; this set is never updated, so
            // objects created by the import itself are not treated as collisions.
            QueryResult         allObjects = transaction.select (Queries.all (objects));
            final HashSet       allIds = new HashSet ();
            // Mapping from old key to new key, kept only in "create with different number" mode;
            // in "modify existing" mode it is null and never touched.
            final HashMap       idMapping = modifyExisitingOnCollision ? null : new HashMap ();            
            
            while (allObjects.hasNext ()) {
                allIds.add (allObjects.next ().getId ());
            }
            
            final RecordConsumer recordConsumer = new RecordConsumer () {
                public void consumeRecord (Record record) throws OmeaException, FileFormatException {
                
                    // Records of type "sticky notes" are skipped without any check.
                    if (record.getType ().equals ("sticky notes")) {
                        return;
                    }
                
                    // The fields id, name, code, tag and object-type are required and each missing
                    // one aborts with a FileFormatException; description may be null and is stored
                    // as such.
                    String id = record.getFieldValue ("id");
                    
                    if (id == null) {
                        throw new FileFormatException (
                            "Missing field in record data : id"
                        );
                    }
                    
                    String name = record.getFieldValue ("name");
                    
                    if (name == null) {
                        throw new FileFormatException (
                            "Missing field in record data : name"
                        );
                    }
                    
                    String description = record.getFieldValue ("description");
                    
                    String code = record.getFieldValue ("code");
                    
                    if (code == null) {
                        throw new FileFormatException (
                            "Missing field in record data : code"
                        );
                    }
                    
                    String tag = record.getFieldValue ("tag");

                    if (tag == null) {
                        throw new FileFormatException (
                            "Missing field in record data : tag"
                        );
                    }
                    
                    String objectTypeId = record.getFieldValue ("object-type");
                    
                    if (objectTypeId == null) {
                        throw new FileFormatException (
                            "Missing field in record data : object-type"
                        );
                    }
                    
                    SimplePool.Id key;
                    
                    try {
                        // The id text must parse as a decimal long. For example, "42" gives the
                        // pool key for 42, while "4x2" becomes a FileFormatException.
                        key = objects.getObjectId (new Long (id));
                        
                    } catch (NumberFormatException ex) {
                        throw new FileFormatException ("Bad format of field : id");
                    }
                    
                    SimplePool.Id objectTypeKey;
                    
                    try {
                        objectTypeKey = (PalioMetaData.objectTypes ()).getObjectId (new Long (objectTypeId));
                        
                    } catch (NumberFormatException ex) {
                        throw new FileFormatException ("Bad format of field : object-type");
                    }
                                            
                    OmeaObject object;
                    
                    // Three cases. An existing id in modify mode edits that object in place. An
                    // existing id in create mode makes a fresh object and rebinds key to its new
                    // id. An unknown id creates the object with the imported id kept.
                    if (allIds.contains (key)) {
                        
                        if (modifyExisitingOnCollision) {
                        
                            object = transaction.getEditable (key);
                            
                        } else {
                            
                            object = transaction.newTransitoryObject (Queries.all (objects));
                            // For example, with an existing id 42 and a new object given key 97,
                            // the map gets 42 -> 97. Key then points at 97, so the content below
                            // is written to the new object rather than to 42.
                            idMapping.put (key.getKey (), ((SimplePool.Id) object.getId ()).getKey ());
                            key = (SimplePool.Id) object.getId ();
                        }
                        
                    } else {
                        
                        object = transaction.newTransitoryObject (Queries.is (key));
                    }
                    
                    // Objects from newTransitoryObject may not be permanent yet; they are made
                    // permanent before their attributes are set.
                    if (!object.isPermanent ()) {
                        object.makePermanent ();
                    }
                    
                    object.setReference ("type", objectType);
                    object.setAttribute ("code", code);
                    object.setAttribute ("name", name);
                    object.setAttribute ("description", description);
                    object.setReference ("object-type", objectTypeKey);
                    
                    // The safepoint surfaces errors for this record, and the check below aborts
                    // the import at the first failing record instead of running on.
                    transaction.safepoint ();
                    
                    if (errors.getLastError () != null) {
                        throw errors.getLastError ();
                    }
                    
                    OmeaObject objectContent 
                        = transaction.getEditable (objectsContent.getObjectId (key.getKey ()));
                    objectContent.setAttribute ("content", tag);
                    
                }
            };
            
            // The callback never throws: it returns either SUCCESS or the exception caught while
            // reading, so the outcome is checked after the file operation returns.
            Exception error = (Exception) FileOperation.performFileOperation (
                getFrame (),
                new FileOperation.FileLoadOperation () {
                    public Object perform (InputStream stream, File fileName) {
                        try {
                            ExportUtils.importRecords (stream, recordConsumer);
                        
                        } catch (Exception ex) {
                            return ex;
                        }
                        
                        return SUCCESS;
                    }
                }
            );
            
            // On SUCCESS the transaction commits; a returned exception is rethrown into the
            // catches below; for any other result, null included, nothing is committed or rolled
            // back here.
            if (error == SUCCESS) {
                transaction.commit ();
                
            } else if (error != null) {
                throw error;
            }
                        
        } catch (RuntimeException ex) {
            // A runtime exception rolls back and propagates to the caller, while checked
            // exceptions such as FileFormatException roll back and are only shown to the user.
            transaction.rollback ();
            throw ex;
        
        } catch (Exception ex) {
            transaction.rollback ();
            Messages.showErrorMessage (ex);
                        
        } finally {
            transaction.removeEditableContextListener (errors);
        }
    }

    /**
     * Used by the finder and the relationship tools to select an object in this module. A vetoed
     * selection is ignored and leaves the current selection as it was.
     */
    private SelectionDelegate objectSelectionHandler = new SelectionDelegate() {
        public void objectSelected(Object item) {
            try {
                objectSelector.setSelectedItem(item);
            }
            catch (VetoException e) {
            }
        }
    };
    
// CONSTRUCTOR --------------------------------------------------------------------------------
    
    public ObjectManager (Session context) {
        // The order matters: editContext comes first, the navigator then gives the selector, the
        // content editor needs the selector, the tabs need the content editor, and
        // createObjectEditor needs both.
        super (context, "OBJECT_MANAGER", Language.getText ("objects.module-title"));
                
        editContext = new ObjectEditContext (context, storageErrorHandler);
        navigator = new Navigator (session.palio (), isReadOnly ());
        navigator.setEditorContext (editContext);
        objectSelector = navigator.getSelector ();
        
        // Export of the current object needs only a selected item; the three reference actions
        // below also require the "objects" pool.
        ActionBuilder.enableWhenItemSelected (objectSelector, action_exportCurrentObject);
            
        disposables.add (editContext);
        
        contentEditor 
            = new ObjectContentEditor ( 
                context,
                objectSelector, 
                editContext, 
                createDescriptionResolver (), 
                browseRequestHandler,
                isReadOnly ()
            );
        disposables.add(contentEditor);
        
        tabs = new ObjectTabbedFeatures (contentEditor, context, objectSelector, editContext, isReadOnly ());
        navigator.setUsages (tabs.getUsages ().getPages (), tabs.getUsages ().getTasks ());
        
        disposables.add (tabs);
        
        objectEditor = createObjectEditor ();

        // All six insert actions write into the same target taken from the content editor, and the
        // editor gets them back as its insert-part actions.
        TextInsertable textInsertionTarget = contentEditor.textInsertionTarget ();
        
        action_insertFunction   = new FunctionParts     (context, textInsertionTarget, isReadOnly ());
        action_insertObject     = new ObjectParts       (context, textInsertionTarget, isReadOnly ());
        action_insertMedia      = new MediaParts        (context, textInsertionTarget, isReadOnly ());
        action_insertPage       = new PageParts         (context, textInsertionTarget, isReadOnly ());
        action_insertPriv       = new PrivParts         (context, textInsertionTarget, isReadOnly ());
        action_insertParam      = new ParamParts        (context, textInsertionTarget, isReadOnly ());        

        contentEditor.setInsertPartActions (
            new Action[] { action_insertFunction, action_insertObject, action_insertMedia, action_insertPage, action_insertPriv, action_insertParam }
        );
        
        enableWhenObjectSelected (objectSelector, action_showReferencedObjects);
        enableWhenObjectSelected (objectSelector, action_showRefereeObjects);
        enableWhenObjectSelected (objectSelector, action_showPartialReferenceGraph);
        
        // Installed after editContext and objectSelector exist, since the updater listens to both
        // and sets the initial enablement at once.
        installActionUpdater ();
        relationship = new ObjectRelationshipTools (context.palio ().context (), editContext, objectSelectionHandler);
        disposables.add(editContext);
        disposables.add(contentEditor);
        disposables.add(tabs);
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * both this and browseRequestHandler are set when contentEditor is built.
     */
    private final BrowseObjectByCode browseObjectByCode = new BrowseObjectByCode (this);
    
    /**
     * Handles link requests from the editors. An "object" id that is an OmeaObjectId is selected
     * directly; any other "object" id is taken as a code string and browsed by code; "function"
     * opens the function in the insert action. Other types are ignored.
     */
    private final BrowseRequestHandler browseRequestHandler = new BrowseRequestHandler () {
        public void browse (String type, Object id) {
            if ("object".equals (type)) {
                if (id instanceof OmeaObjectId) {
                    try { objectSelector.setSelectedItem (id); } catch (VetoException ex) {}
                }
                else {
                    browseObjectByCode.browse ((String) id);
                }
            }
            else
            if ("function".equals (type)) {
                action_insertFunction.browseFunction ((String) id);
            }
        }
    };
    
    /**
     * The returned resolver keeps a one-entry cache and listens to the object set, so any insert,
     * removal or content change clears it.
     */
    private DescriptionResolver createDescriptionResolver () {

        class DefaultDescriber implements DescriptionResolver, ObjectSetListener {
            
            DefaultDescriber () {
                // Registered at construction and never removed in this code; each change to the
                // object set calls invalidateCachedData.
                session.palio ().objects.all ().addObjectSetListener (this);
            }
            
            private Object lastObjectId = null;
            private String lastObjectDescription = null;
            /**
             * Gives display text for an "object", "object-code" or "function" id, and null for
             * anything it cannot resolve.
             */
            public String describe (String type, Object id) {

                if ("object".equals (type)) {
                    /*
                        Reuse the cached description when the same id is described again
                    */
                    if (id.equals (lastObjectId)) {
                        // Repeated calls for the same id return the cached text without a lookup;
                        // for example, describing id 7 twice in a row reads the context only once.
                        return lastObjectDescription;
                    } else {
                        // The cache key is the id as passed in, before any conversion below, so a
                        // Long and the OmeaObjectId for the same object are cached separately.
                        lastObjectId = id;
                        lastObjectDescription = null;
                    }
                    /*
                        Fetch the object by id. If id is not an OmeaObjectId, try to convert.
                    */
                    if (!(id instanceof OmeaObjectId)) {
                        // Ids that are not already OmeaObjectIds are converted through the
                        // "objects" pool, so only that pool is searched for them.
                        id = ((SimplePool) session.palio ().pool ("objects")).getObjectId (id);
                    }
                    try {
                        OmeaObject object = session.palio ().context ().get ((OmeaObjectId) id, false);
                    
                        if (object != null) {                        
                            String value = (String) object.getAttribute ("name");
                            
                            // A nameless object is described as the "no name" text plus the id,
                            // and a missing one as the "does not exist" text plus the id.
                            if (value != null) {
                                lastObjectDescription = value;
                            } else {                  
                                lastObjectDescription = Language.getText ("objects.no-name") + " : " + id;
                            }
                        } else {
                            lastObjectDescription = Language.getText ("objects.does-not-exist") + " : " + id;
                        }
                    }
                    catch (OmeaException ex) {
                        // Clearing the key makes the next call retry the lookup. This call returns
                        // the description, which was reset to null above.
                        lastObjectId = null;
                    }
                    return lastObjectDescription;
                    
                } else
                if ("object-code".equals (type)) {
                    /*
                        Resolve the object code to its object id.
                    */
                    OmeaObjectId objectId 
                        = session.palio ().codeToObject ().getObjectForValue ((String) id);
                    
                    // An unknown code falls through to the final return null; a known code is
                    // described through the "object" branch and cached under its object id.
                    if (objectId != null) {
                        return describe ("object", objectId);
                    }
                    
                } else
                if ("function".equals (type)) {
                    FunctionInfo function 
                        = FunctionManager.getFunctionManager (session).getFunctionInfo ((String) id);
                    
                    // An unknown function name gives the "no such function" text rather than null,
                    // unlike unknown objects.
                    if (function == null) {
                        return Language.getText ("functions.no-such-function");
                    } else {
                        return function.toolTipText ();
                    }
                    
                }
                /*
                    Unrecognized type or id.
                */
                return null;
            }

            /**
             * All three object-set events clear the cache, since any change may rename, add or
             * remove the cached object.
             */
            public void contentChanged () { invalidateCachedData (); }
            public void objectInserted (Object object) { invalidateCachedData (); }
            public void objectRemoved (Object object) { invalidateCachedData (); }
            
            void invalidateCachedData () {
                lastObjectId = null;
                lastObjectDescription = null;
            }
        }
        
        return new DefaultDescriber ();
    }

// NAVIGABLE INTERFACE -------------------------------------------------------------------------------

    public Container createContentPane () {
        // The selector border is removed before it is embedded next to the object editor in the
        // shared selector and editor pane, with 0.3f as the size argument.
        objectSelector.getPane ().setBorder (null);
        return GenericComponents.createSelectorEditorPane (objectSelector, objectEditor, 0.3f);
    }
    
    public void requestFocus () {
        navigator.requestFocus ();
    }
    
    /**
     * Builds one of two menu sets. The read-only set drops saving, cancelling, import, content
     * import, the edit menu and the insert menu, but keeps export, search, customize and tools.
     */
    public Component[] createMenuBar () {   
                
        // The content import and export items come from the content editor's ActionMap under fixed
        // keys, so these names must match what the editor registers.
        ActionMap actionMap = contentEditor.getActionMap ();
        
        // For example, a user without the designer role gets four menus, while a designer gets
        // six.
        return (!isReadOnly ()) 
        ?	new Component[] { 
                GUIUtils.createMenu (
                    Language.getText ("objects.single"), 
                    new Object[] { 
                        action_save, 
                        action_saveAll, 
                        "-", 
                        action_cancelChanges, 
                        action_cancelAllChanges, 
                        "-", 
                        setIcon (
                            GUIUtils.createMenu (
                                Language.getText ("objects.export"),
                                new Object[] {
                                    action_exportCurrentObject,
                                    action_exportSelectedObjects
                                }
                            ),
                            ResourceManager.getIcon ("small/blank.gif")
                        ), 
                        action_importObjects, 
                        "-", 
                        actionMap.get ("export-content-to-file"), 
                        actionMap.get ("import-content-from-file")
                    }
                ), 
                
                contentEditor.createEditMenu (
                    Language.getText ("objects.edition")
                ), 
                
                GUIUtils.createMenu (
                    Language.getText ("objects.searching"),
                    
                    CollectionUtils.join (
                        contentEditor.getSearchActions (isReadOnly ()),
                        new Object[] {
                            "-", 
                            action_findObjects
                        }
                    )
                ),
                
                contentEditor.createCustomizeMenu (
                    Language.getText ("objects.customize")
                ), 
                
                GUIUtils.createMenu (
                    Language.getText ("objects.insert"),
                    new Object[] {
                        action_insertFunction, action_insertObject, 
                        action_insertMedia, action_insertPage, 
                        action_insertPriv, action_insertParam
                    }
                ),
                
                GUIUtils.createMenu (
                    Language.getText ("objects.tools"),
                    new Object[] {
                        action_showReferencedObjects, 
                        action_showRefereeObjects,
                        setIcon (
                            GUIUtils.createMenu (
                                Language.getText ("objects.object-references"),
                                new Object[] {
                                    action_showFullReferenceGraph,
                                    action_showPartialReferenceGraph
                                }
                            ),
                            ResourceManager.getIcon ("small/graph.gif")
                        )
                    }
                ),
            } 
            
            :	new Component[] { 
                GUIUtils.createMenu (
                    Language.getText ("objects.single"), 
                    new Object[] { 
                        
                        setIcon (
                            GUIUtils.createMenu (
                                Language.getText ("objects.export"),
                                new Object[] {
                                    action_exportCurrentObject,
                                    action_exportSelectedObjects
                                }
                            ),
                            ResourceManager.getIcon ("small/blank.gif")
                        ), 
                        
                        "-", 
                        actionMap.get ("export-content-to-file")
                    }
                ), 
                
                GUIUtils.createMenu (
                    Language.getText ("objects.searching"),
                    
                    CollectionUtils.join (
                        contentEditor.getSearchActions (isReadOnly ()),
                        new Object[] {
                            "-", 
                            action_findObjects
                        }
                    )
                ),
                
                contentEditor.createCustomizeMenu (
                    Language.getText ("objects.customize")
                ), 
                                                
                GUIUtils.createMenu (
                    Language.getText ("objects.tools"),
                    new Object[] {
                        action_showReferencedObjects, 
                        action_showRefereeObjects,
                        setIcon (
                            GUIUtils.createMenu (
                                Language.getText ("objects.object-references"),
                                new Object[] {
                                    action_showFullReferenceGraph,
                                    action_showPartialReferenceGraph
                                }
                            ),
                            ResourceManager.getIcon ("small/graph.gif")
                        )
                    }
                ),
            };
    }
    
    /**
     * Small helper that sets the icon on a submenu and returns it, so the call fits inside an
     * array initializer.
     */
    private static JMenu setIcon (JMenu menu, Icon icon) {
        menu.setIcon (icon);
        return menu;
    }
    
    /**
     * Read-only users get no toolbar at all, so the history, modified-objects and favorites
     * features are not installed for them.
     */
    public Component createToolBar () { 
        if (isReadOnly ()) {
            return null; 
        }        
        JToolBar toolbar = Swing.toolBar (false, new Object[]  {
            action_save,
            action_saveAll,
            "-",
            action_insertFunction,
            action_insertObject, 
            action_insertMedia, 
            action_insertPage, 
            action_insertPriv, 
            action_insertParam
        });      

        // All three toolbar features share this preferences node and register with disposables, so
        // they are released together with the module.
        Preferences facilitiesPreferencesNode
            = Preferences.getGlobalInstance ().node ("/gui/facilities");
        
        EditorHistoryFeature.install (
            session, toolbar, objectSelector, browseRequestHandler,
            facilitiesPreferencesNode, disposables
        );

        // This feature uses editContext rather than the selector, while the history and favorites
        // features use objectSelector.
        ModifiedObjectsFastAccess.install (
            session, toolbar, editContext, browseRequestHandler,
            facilitiesPreferencesNode, disposables
        );
        
        FavoriteObjectsFastAccess.install (
            session, toolbar, objectSelector, browseRequestHandler,
            facilitiesPreferencesNode, disposables
        );
        
        return toolbar;
    }
    
    /**
     * Enabled only when the current item is modified; the ActionHandler in installActionUpdater
     * manages it.
     */
    private final Action action_cancelChanges
        = new GenericAction (
            CommonsLanguage.getText ("generics.cancel"),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/cancel.gif")),
            new MethodInvocation (this, "cancelChanges")
        );
    
    private final Action action_cancelAllChanges
        = new GenericAction (
            CommonsLanguage.getText ("generics.cancel-all"),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/cancel-all.gif")),
            new MethodInvocation (this, "cancelAllChanges")
        );

    /**
     * Ctrl+S shortcut. Like the cancel actions, its enablement follows the modified state of the
     * current item.
     */
    private final Action action_save
        = new GenericAction (
            CommonsLanguage.getText ("generics.save"),
            new Property ("SmallIcon", ResourceManager.getIcon ("small/save.gif")),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/save.gif")),
            new Property ("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_S, KeyEvent.CTRL_MASK))
            , new MethodInvocation (this, "save")
        );
    
    /**
     * Enabled whenever any item in editContext is modified, whatever is selected.
     */
    private final Action action_saveAll
        = new GenericAction (
            CommonsLanguage.getText ("generics.save-all"),
            new Property ("SmallIcon", ResourceManager.getIcon ("small/save-all.gif")),
            new Property ("MenuItemIcon", ResourceManager.getIcon ("small/save-all.gif"))
            , new MethodInvocation (this, "saveAll")
        );

    // -------------------------------------------------------------------------

    public JMenu createCustomizeMenu (String title) {
        // Passes straight to the content editor, so outside callers get the same customize menu as
        // the menu bar.
        return contentEditor.createCustomizeMenu (title);
    }

    /**
     * Builds the editor pane: a vertical split with the content editor and the tabs, two divider
     * key bindings, an initial divider position, and an Editor wrapper that forwards to both
     * halves.
     */
    private Editor createObjectEditor () {
                
        final JSplitPane    split = Swing.splitVertical (contentEditor, tabs);
        
        Action hideSelectorAction 
            = new ExtendedAction (
                "Schowaj selekcję obiektów", 
                new Property ("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 10))
            ) {
                public void actionPerformed (ActionEvent e) {
                    // A proportional location of 1.0 moves the divider to the far end, collapsing
                    // the second component of the split.
                    split.setDividerLocation (1.0);
                }
            };
        Action showSelectorAction 
            = new ExtendedAction (
                "Pokaż selekcję obiektów", 
                new Property ("AcceleratorKey", KeyStroke.getKeyStroke (KeyEvent.VK_UP, 10))
            ) {
                public void actionPerformed (ActionEvent e) {
                    // Moves the divider to its largest allowed position, the limit set by the
                    // components' minimum sizes.
                    split.setDividerLocation (split.getMaximumDividerLocation ());
                }
            };
        
        // The bindings are registered on the split itself, so these keys act within that
        // component's key bindings.
        Utils.registerActionKeyBinding (split, "hideSelectorAction", hideSelectorAction);
        Utils.registerActionKeyBinding (split, "showSelectorAction", showSelectorAction);
        contentEditor.setBorder (null);
        tabs.setBorder (null);
        split.setOneTouchExpandable (true);
        // Deferred until after layout, when the split has a real height; before that getHeight
        // would not reflect the final size.
        SwingUtilities.invokeLater (
            new Runnable () { 
            
                public void run () {
                    // Gives the tabs their minimum height and the content editor the rest. For
                    // example, a height of 600, a tab minimum of 150 and a divider of 5 put the
                    // divider at 445.
                    split.setDividerLocation (
                        split.getHeight () 
                            - tabs.getMinimumSize ().height
                            - split.getDividerSize ()
                    );
                }
            }
        );

        return new Editor () {
            
            public Component getPane () {
                return split;
            }
            
            public void cancelEditing ()
                {}
                
            // Stops editing in both halves, in the same order as the storage error handler.
            public void stopEditing () { 
                contentEditor.stopEditing (); 
                tabs.stopEditing ();
            }
            
            // Only "objects" pool items reach the content editor; pages and privs selected through
            // showItem are shown in the tabs only.
            public void startEditing (Object object) { 
                if (((OmeaObjectId) object).getPool ().getId ().equals ("objects")) {
                   contentEditor.startEditing (object);    
                }
                tabs.startEditing (object); 
            }            
        };
    }
    
    /**
     * Does nothing with no selection; otherwise it asks for confirmation and then reverts only the
     * selected item's edits.
     */
    public void cancelChanges () {
        Object itemID = getCurrentItemID ();
        if (itemID == null) {
            return;
        }
        if (Messages.confirm (getFrame (), Language.getText ("objects.cancel-confirm"))) {
            editContext.revokeChanges (itemID, storageErrorHandler);
        }
    }
    
    /**
     * Asks once, then reverts every modified item in editContext; storage errors during the revert
     * go to storageErrorHandler.
     */
    public void cancelAllChanges () {
        if (Messages.confirm (getFrame (), Language.getText ("objects.cancel-all-confirm"))) {
            editContext.revokeAllChanges (storageErrorHandler);
        }
    }
    
    /**
     * Saves only the selected item. Any StorageException is shown to the user and the edits stay
     * in editContext.
     */
    public void save () {
        Object itemID = getCurrentItemID ();
        if (itemID == null) {
            return;
        }
        try {
            // The selection is remembered before saving and set again afterwards, so the same item
            // is selected once the save completes.
            Object object = objectSelector.getSelectedItem ();
            editContext.saveChanges (itemID);
            try {
                objectSelector.setSelectedItem (object);
            } catch (VetoException ex) {
                // There should be no vetoing
            }
            
        } catch (StorageException ex) {
            Messages.showErrorMessage (ex);
        }
    }
    
    /**
     * Saves every modified item in one call; a failure is shown and nothing is retried.
     */
    public void saveAll () {
        try {
            editContext.saveAllChanges ();
            
        } catch (StorageException ex) {
            Messages.showErrorMessage (ex);
        }
    }

    /**
     * Keeps the four save and cancel actions in step with both the selection and the modified
     * state.
     */
    private void installActionUpdater () {
        
        class ActionHandler implements ChangeListener, SelectedObjectListener {
            
            public void stateChanged (ChangeEvent e) {
                updateActions ();
            }
        
            public void selectedObjectChanged (Object previous, Object next) {
                updateActions ();
            }
            
            /**
             * For example, with an unmodified item selected while another item has edits, save and
             * cancel are disabled but save-all and cancel-all are enabled.
             */
            void updateActions () {
                Object itemID = getCurrentItemID ();
                boolean changed = (itemID != null) ? editContext.isItemModified (itemID) : false;
                boolean anyChanged = editContext.isAnyItemModified ();
                    
                action_save.setEnabled (changed);
                action_saveAll.setEnabled (anyChanged);
                action_cancelChanges.setEnabled (changed);
                action_cancelAllChanges.setEnabled (anyChanged);
            }
        }
        
        ActionHandler actionHandler = new ActionHandler ();
        // The first call sets enablement right away, before any event arrives.
        actionHandler.updateActions ();
        editContext.addModificationStateListener (actionHandler);
        objectSelector.addObjectSelectionListener (actionHandler);
    }
    
    /**
     * Null when nothing is selected; save, cancel and the updater check for null before using it.
     */
    private OmeaObjectId getCurrentItemID () {
        return (OmeaObjectId) objectSelector.getSelectedItem ();
    }
        
    /**
     * Items from the objects, pages and privs pools are loaded, selected and opened for editing;
     * media items open in the media insert action; anything else is ignored.
     */
    public void showItem (Object item) {
        if (item instanceof OmeaObjectId) {
            OmeaObjectId object = (OmeaObjectId) item;
            String pool = object.getPool ().getId ();
            if (pool.equals ("objects") || pool.equals ("pages") || pool.equals ("privs")) {
                
                // Loading first means a failing item shows an error and returns before the
                // selection or the editor changes.
                try {
                    session.palio ().context ().get (object);
                } catch (OmeaException e) {
                    Messages.showErrorMessage (e);
                    return;
                }
                try { 
                    objectSelector.setSelectedItem (item); 
                } catch (VetoException ex) {
                    // There should be no vetoing
                }
                // Editing starts explicitly after selection, so the editor opens the item even
                // when the selection did not change.
                objectEditor.startEditing (item);
            } else
            if (pool.equals ("media")) {
                // Media is not selected here; it is handed to the media insert action to browse.
                action_insertMedia.browseMedia (object);
            }
        }
    }

    /**
     * Returns without effect when nothing is selected; otherwise it shows the objects the
     * selection refers to.
     */
    public void showReferencedObjects () {
        
        OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem ();
        
        if (object != null) {
            
            relationship.showReferencedObjects (getFrame (), object);
        }
    }
    
    public void showRefereeObjects () {
        
        OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem ();
        
        if (object != null) {
        
            relationship.showRefereeObjects (getFrame (), object);
        }
    }
    
    /**
     * Needs no selection, so it works even when nothing is selected.
     */
    public void showFullReferenceGraph () {
        relationship.showFullReferenceGraph (getFrame ());
    }
    
    /**
     * Checks the same "objects" pool condition as the action's enabling rule, so a direct call on
     * a page or priv does nothing.
     */
    public void showPartialReferenceGraph () {

        OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem ();
        
        if ((object != null) && object.getPool ().getId ().equals ("objects")) {
        
            relationship.showPartialReferenceGraph (getFrame (), object);
        }
    }
    
    /**
     * The module is read-only for any session without the "designer" role; the constructor, menus
     * and toolbar all check this.
     */
    protected boolean isReadOnly () {
        return !session.hasRoles (false, "designer");
    }
    
    /**
     * Enables the action only while the selection is an OmeaObjectId from the "objects" pool. The
     * listener handles later changes, and the state is also set right away from the current
     * selection.
     */
    public static void enableWhenObjectSelected (final Selector selector, final Action action) {
    
        selector.addObjectSelectionListener (
            new SelectedObjectListener () {
                public void selectedObjectChanged (Object previous, Object next) {
                    
                    action.setEnabled (
                        (next instanceof OmeaObjectId) 
                        && ((OmeaObjectId) next).getPool ().getId ().equals ("objects")
                    );
                }
            }
        );
        
        // Without this initial check the action would keep its default state until the first
        // selection change.
        Object next = selector.getSelectedItem ();
        action.setEnabled (
            (next instanceof OmeaObjectId) 
            && ((OmeaObjectId) next).getPool ().getId ().equals ("objects")
        );
    }

}
