/*
 * Swing action that deletes the current item along with whatever related elements the user agrees
 * to delete with it. actionPerformed asks for confirmation, then uses the type name to seed the
 * matching delete set; a folder brings in its whole subtree and every object, page, privilege and
 * media item filed under it. The getRelated methods collect the pages, objects and privileges
 * linked to what is queued. askUserAboutRelatives shows these in a CascadeDeleteFrame, queues the
 * accepted ones and follows their links round after round. deleteItems then removes everything in
 * committed stages. All collection fields hold per-run state.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.types.palio.PalioEnvironment;

import palio.application.session.OmeaType;
import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.DebugUtils;
import torn.util.Property;

public class DeleteOmeaAction extends AbstractAction {

    private final OmeaType type;
    private final Component parent;
    private OmeaObjectId item;
    private final PalioEnvironment env;

    /**
     * An ordered list rather than a set: addChildrens appends deeper folders before their parents
     * and the root is added last, and deleteItems commits folders one at a time in this order.
     */
    private Collection<OmeaObjectId> foldersToDelete = new ArrayList<OmeaObjectId>();
    private Set<OmeaObjectId> objectsToDelete = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> pagesToDelete = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> privsToDelete = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> mediaToDelete = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> tasksToDelete = new HashSet<OmeaObjectId>();


    /**
     * The current round's relatives, offered to the user but not yet queued for deletion.
     */
    private Set<OmeaObjectId> relatedObjects = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> relatedPages = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> relatedPrivs = new HashSet<OmeaObjectId>();
    /**
     * The next round's relatives, gathered from the elements accepted in the current round and
     * swapped in once that round ends.
     */
    private Set<OmeaObjectId> relatedReObjects = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> relatedRePages = new HashSet<OmeaObjectId>();
    private Set<OmeaObjectId> relatedRePrivs = new HashSet<OmeaObjectId>();

    /**
     * Elements the user declined. They build up across rounds, so the Re lookups never offer them
     * again and never follow links from them.
     */
    private Set<OmeaObjectId> noDeleteRelated = new HashSet<OmeaObjectId>();

    public DeleteOmeaAction(PalioEnvironment env, OmeaType type, Component parent, Property... properties){
        super(type.lang("deletion"));
        this.env = env;
        this.type  = type;
        this.parent = parent;
        for (Property property: properties) putValue(property.getName(), property.getValue());
    }

    /**
     * Must be called before actionPerformed, which reads item for confirmation, dispatch and the
     * direct deletion path.
     */
    public void setItem(OmeaObjectId item) {
        this.item = item;
    }

    public void actionPerformed(ActionEvent e) {
        // Clears every collection field, so nothing left from an earlier run leaks into this
        // deletion.
        for (Collection<OmeaObjectId> ids : Arrays.asList(foldersToDelete, objectsToDelete, pagesToDelete, privsToDelete, mediaToDelete, tasksToDelete, relatedObjects, relatedPages, relatedPrivs, relatedReObjects, relatedRePages, relatedRePrivs, noDeleteRelated)) ids.clear();

        try {
            // A declined confirmation ends the run before anything is queried or changed. An
            // exception raised while building the item's representation is reported, and the run
            // ends the same way.
            if (!Messages.confirm(parent, type.lang("confirm-delete", ActionBuilder.getGenericRepresentation(type.context(), item)))) return;
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
            return;
        }
        BOLikeContext context = type.environment().sharedLocalContext();
        try {
            if(DebugUtils.isDebugEnabled()){
                System.out.println("TYP: "+type.type());
            }
            if(type.type().equals("types")){
                procedFolderDelete();

            }else if(type.type().equals("objects")){
                procedObjectDelete();

            }else if(type.type().equals("pages")){
                procedPageDelete();
            }else if(type.type().equals("privs")){
                procedPrivDelete();
            }else{
                if(DebugUtils.isDebugEnabled()){
                    System.out.println("Unknown deletion type");
                }
                // Types outside the four known names are deleted directly, without any search for
                // relatives.
                context.getEditable(item).makeTransitory();
                context.commitChanges();
            }
        }catch(OmeaException ex){
            // Any failure discards uncommitted changes in the shared local context and shows the
            // error.
            context.cancelChanges();
            Messages.showErrorMessage(ex);
        }
    }

    private void procedPrivDelete() throws OmeaException {
        privsToDelete.add(item);
        getRelatedElementsToPrivileges();
        askUserAboutRelatives();
    }

    private void procedPageDelete() throws OmeaException {
        pagesToDelete.add(item);
        getRelatedElementsToPages();
        askUserAboutRelatives();
    }

    private void procedObjectDelete() throws OmeaException {
        objectsToDelete.add(item);
        getRelatedElementsToObjects();
        askUserAboutRelatives();
    }

    /**
     * For root R with child C and grandchild G, addChildrens yields [G, C], and R is appended
     * last, giving the deepest-first order [G, C, R].
     */
    private void procedFolderDelete() throws OmeaException {
        Collection<OmeaObjectId> rootFolders = new ArrayList<OmeaObjectId>(1);
        rootFolders.add(item);
        addChildrens(rootFolders);
        foldersToDelete.add(item);
        // Collects the objects, pages, privileges and media whose type reference points at any
        // folder being deleted.
        QueryResult query = env.context().select(Queries.refAccessOneOf(env.objects.pool(), "type", foldersToDelete));
        while(query.hasNext()) objectsToDelete.add(query.next().getId());
        query = env.context().select(Queries.refAccessOneOf(env.pages.pool(), "type", foldersToDelete));
        while(query.hasNext()) pagesToDelete.add(query.next().getId());
        query = env.context().select(Queries.refAccessOneOf(env.privs.pool(), "type", foldersToDelete));
        while(query.hasNext()) privsToDelete.add(query.next().getId());
        query = env.context().select(Queries.refAccessOneOf(env.media.pool(), "type", foldersToDelete));
        while(query.hasNext()) mediaToDelete.add(query.next().getId());
        // Relatives are looked up for everything gathered from the folders, not only the root.
        getRelatedElementsToObjects();
        getRelatedElementsToPages();
        getRelatedElementsToPrivileges();
        askUserAboutRelatives();
    }

    /**
     * Each round shows the current relatives. Accepted ones are queued by pool, declined ones go
     * to noDeleteRelated, and links are then followed only from the accepted ones. The loop ends
     * when a round finds no new relatives, and only then is deleteItems reached.
     */
    private void askUserAboutRelatives() throws OmeaException {
        while(!relatedPages.isEmpty() || !relatedObjects.isEmpty() || !relatedPrivs.isEmpty()){
            Set<OmeaObjectId> relatedItems = new HashSet<OmeaObjectId>();
            relatedItems.addAll(relatedObjects);
            relatedItems.addAll(relatedPages);
            relatedItems.addAll(relatedPrivs);
            // Cancelling the dialog returns before deleteItems, so the whole run deletes nothing.
            if (!new CascadeDeleteFrame((Frame) SwingUtilities.getWindowAncestor(parent),env, relatedItems,noDeleteRelated).getResult()) return;
            // After the dialog, relatedItems holds only ticked elements, which are queued
            // according to their pool id. Elements from any other pool are not queued.
            for(OmeaObjectId omeaObjectId : relatedItems ){
                if(omeaObjectId.getPool().getId().equals("objects")) objectsToDelete.add(omeaObjectId);
                else if(omeaObjectId.getPool().getId().equals("pages")) pagesToDelete.add(omeaObjectId);
                else if(omeaObjectId.getPool().getId().equals("privs")) privsToDelete.add(omeaObjectId);
            }
            // Removing the declined elements leaves each related set holding only this round's
            // accepted elements, which are the starting points for the next lookups.
            for(OmeaObjectId omeaObjectId : noDeleteRelated ){
                if(omeaObjectId.getPool().getId().equals("objects")) relatedObjects.remove(omeaObjectId);
                else if(omeaObjectId.getPool().getId().equals("pages")) relatedPages.remove(omeaObjectId);
                else if(omeaObjectId.getPool().getId().equals("privs")) relatedPrivs.remove(omeaObjectId);
            }
            // Elements accepted this round are already in the delete sets, so these lookups never
            // re-offer them, and they also skip anything declined earlier.
            getReRelatedElementsToPrivileges();
            getReRelatedElementsToPages();
            getReRelatedElementsToObjects();
            // The next round's results become the current sets, and the Re sets are replaced with
            // fresh ones so the next round collects into empty sets.
            relatedPages = relatedRePages;
            relatedObjects = relatedReObjects;
            relatedPrivs = relatedRePrivs;
            relatedRePages = new HashSet<OmeaObjectId>();
            relatedReObjects = new HashSet<OmeaObjectId>();
            relatedRePrivs = new HashSet<OmeaObjectId>();

        }
        deleteItems();
    }


    /**
     * Deletion runs in stages, each committed before the next: tasks, then privileges, then pages,
     * then objects, then media, then folders one by one.
     */
    private void deleteItems() throws OmeaException {
        BOLikeContext context = env.sharedLocalContext();
        for(OmeaObjectId id : tasksToDelete) context.getEditable(id).makeTransitory();
        context.commitChanges();

        for(OmeaObjectId privId : privsToDelete){
            // Rows of the pages privs and privs roles pools that point at the privilege are
            // deleted in the same stage as the privilege itself.
            QueryResult query =  env.context().select(Queries.refAccess(env.pool("pages privs"),"priv",privId));
            while(query.hasNext())
                context.getEditable(query.next().getId()).makeTransitory();
            query =  env.context().select(Queries.refAccess(env.pool("privs roles"),"priv",privId));
            while(query.hasNext())
                context.getEditable(query.next().getId()).makeTransitory();
            context.getEditable(privId).makeTransitory();
        }
        context.commitChanges();

        for(OmeaObjectId pageId : pagesToDelete){
            QueryResult query =  env.context().select(Queries.refAccess(env.pool("pages privs"),"page",pageId));
            while(query.hasNext())
                context.getEditable(query.next().getId()).makeTransitory();
            context.getEditable(pageId).makeTransitory();
        }
        context.commitChanges();
        for(OmeaObjectId objectId : objectsToDelete){
            // Pages that still use the object as body or header are kept, but that reference is
            // set to null. Pages queued for deletion were already removed in the previous stage.
            QueryResult query =  env.context().select(Queries.refAccess(env.pages.pool(),"body",objectId));
            while(query.hasNext()){
                context.getEditable(query.next().getId()).setReference("body",null);
            }
            query =  env.context().select(Queries.refAccess(env.pages.pool(),"header",objectId));
            while(query.hasNext())
                context.getEditable(query.next().getId()).setReference("header",null);
            context.getEditable(objectId).makeTransitory();
        }
        context.commitChanges();

        for(OmeaObjectId mediaId : mediaToDelete) context.getEditable(mediaId).makeTransitory();
        context.commitChanges();
        for(OmeaObjectId folderId : foldersToDelete){
            // One commit per folder, so each deepest-first folder is gone before its parent is
            // deleted.
            context.getEditable(folderId).makeTransitory();
            context.commitChanges();
        }

        if(DebugUtils.isDebugEnabled()){
            System.out.println("USUWAM: \n Obiekty:"+objectsToDelete + "\n Strony:"+pagesToDelete + "\n Przywileje:"+privsToDelete + "\n Zadania:"+tasksToDelete+"\n Media:"+mediaToDelete+"\n Foldery:"+foldersToDelete+"\n NIE USUWAM:" +"\n " + noDeleteRelated);
        }
    }


    /**
     * Unlike getRelatedElementsToObjects, this reads the current round's accepted objects and also
     * skips declined pages.
     */
    private void getReRelatedElementsToObjects() throws OmeaException {
        if(!relatedObjects.isEmpty()){
            QueryResult query = env.context().select(Queries.refAccessOneOf(env.pages.pool(), "body", relatedObjects));
            while(query.hasNext()){
                OmeaObjectId id = query.next().getId();
                if(!pagesToDelete.contains(id)&&!noDeleteRelated.contains(id)) relatedRePages.add(id);
            }
            query = env.context().select(Queries.refAccessOneOf(env.pages.pool(), "header", relatedObjects));
            while(query.hasNext()){
                OmeaObjectId  id= query.next().getId();
                if(!pagesToDelete.contains(id)&&!noDeleteRelated.contains(id)) relatedRePages.add(id);
            }
            // Tasks pointing at these objects are queued straight away and never shown to the
            // user.
            query = env.context().select(Queries.refAccessOneOf(env.tasks.pool(), "object", relatedObjects));
            while(query.hasNext()) tasksToDelete.add(query.next().getId());
        }
    }

    private void getReRelatedElementsToPages() throws OmeaException{
        if(!relatedPages.isEmpty()){
            OmeaObjectId id ;
            for(OmeaObjectId page : relatedPages){
                // Body and header references may be null, so both are checked before use.
                id = env.context().get(page).getReference("body");
                if(id != null&&!objectsToDelete.contains(id)&&!noDeleteRelated.contains(id)){
                        relatedReObjects.add(id);
                }
                id = env.context().get(page).getReference("header");
                if(id != null&&!objectsToDelete.contains(id)&&!noDeleteRelated.contains(id)){
                    relatedReObjects.add(id);
                }
            }

            // Privileges reach a page through rows of the pages privs pool, whose priv reference
            // gives the privilege.
            QueryResult query = env.context().select(Queries.refAccessOneOf(env.pool("pages privs"), "page", relatedPages));
            while(query.hasNext()){
                id = env.context().get(query.next().getId()).getReference("priv");
                if(!privsToDelete.contains(id)&&!noDeleteRelated.contains(id)) relatedRePrivs.add(id);
            }
        }
    }

    /**
     * Finds pages linked through pages privs rows to the privileges accepted this round.
     */
    private void getReRelatedElementsToPrivileges() throws OmeaException{
        if(!relatedPrivs.isEmpty()) {
            QueryResult query =  env.context().select(Queries.refAccessOneOf(env.pool("pages privs"), "priv", relatedPrivs));
            while(query.hasNext()){
                OmeaObjectId id =env.context().get(query.next().getId()).getReference("page");
                if(!pagesToDelete.contains(id)&&!noDeleteRelated.contains(id)){
                   relatedRePages.add(id);
                }
            }
        }
    }

    /**
     * First-round lookups start from the delete sets, and they exclude only elements that are
     * already queued.
     */
    private void getRelatedElementsToPrivileges() throws OmeaException{
        if(!privsToDelete.isEmpty()) {
            QueryResult query =  env.context().select(Queries.refAccessOneOf(env.pool("pages privs"), "priv", privsToDelete));
            while(query.hasNext()){
                OmeaObjectId id =env.context().get(query.next().getId()).getReference("page");
                if(!pagesToDelete.contains(id)) relatedPages.add(id);
            }
        }
    }

    private void getRelatedElementsToPages() throws OmeaException {
        if(!pagesToDelete.isEmpty()){
            OmeaObjectId id ;
            for(OmeaObjectId page : pagesToDelete){
                id = env.context().get(page).getReference("body");
                if(id != null&&!objectsToDelete.contains(id)) relatedObjects.add(id);
                id = env.context().get(page).getReference("header");
                if(id != null&&!objectsToDelete.contains(id)) relatedObjects.add(id);
            }
            QueryResult query = env.context().select(Queries.refAccessOneOf(env.pool("pages privs"), "page", pagesToDelete));
            while(query.hasNext()){
                id = env.context().get(query.next().getId()).getReference("priv");
                if(!privsToDelete.contains(id)) relatedPrivs.add(id);
            }
        }
    }

    /**
     * Collects pages that use a queued object as body or header, and queues the tasks that
     * reference those objects.
     */
    private void getRelatedElementsToObjects() throws OmeaException {
        if(!objectsToDelete.isEmpty()){
            QueryResult query = env.context().select(Queries.refAccessOneOf(env.pages.pool(), "body", objectsToDelete));
            while(query.hasNext()){
                OmeaObjectId id = query.next().getId();
                if(!pagesToDelete.contains(id)) relatedPages.add(id);
            }
            query = env.context().select(Queries.refAccessOneOf(env.pages.pool(), "header", objectsToDelete));
            while(query.hasNext()){
                OmeaObjectId  id= query.next().getId();
                if(!pagesToDelete.contains(id)) relatedPages.add(id);
            }
            query = env.context().select(Queries.refAccessOneOf(env.tasks.pool(), "object", objectsToDelete));
            while(query.hasNext()) tasksToDelete.add(query.next().getId());
        }
    }

    /**
     * Recurses into the children before appending them, so every deeper level lands in
     * foldersToDelete ahead of its parent. An empty level stops the recursion.
     */
    private void addChildrens(Collection<OmeaObjectId> currentFolders) throws OmeaException{
        if(currentFolders.size()>0) {
            QueryResult query = env.context().select(Queries.refAccessOneOf(env.types.pool(), "parent", currentFolders));
            Collection<OmeaObjectId> childFolders = new ArrayList<OmeaObjectId>();
            while(query.hasNext()) childFolders.add(query.next().getId());
            addChildrens(childFolders);
            foldersToDelete.addAll(childFolders);
        }
    }

}
