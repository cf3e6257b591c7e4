/*
 * Lists the pages and tasks that refer to one object and lets a double-click navigate to any of
 * them. Two query-backed sets start empty: startEditing gives them reference filters on the
 * object, and stopEditing empties them again. A compound list model puts pages sorted by code
 * first and tasks sorted by name after. That model feeds the JList, its transfer border and the
 * selector.
 */
package solvitix.modules.object;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.main.Navigation;
import solvitix.types.palio.PalioEnvironment;

import palio.application.gui.ObjectTransferBorder;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.CompoundListModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.swing.SwingModels;

public class ObjectUsagesViewer implements Editor
{
   private Component pane;

   /**
    * Filtered sets behind the list. getPages and getTasks return these same instances, so filter
    * changes show in the list at once.
    */
   private final QuerySetModel pages;
   private final QuerySetModel tasks;

   @SuppressWarnings("unchecked")
   public ObjectSetModel<OmeaObjectId> getPages()
   {
      return pages;
   }

   @SuppressWarnings("unchecked")
   public ObjectSetModel<OmeaObjectId> getTasks()
   {
      return tasks;
   }

   @SuppressWarnings("unchecked")
   public ObjectUsagesViewer(final PalioEnvironment environment)
   {
      pages = environment.createEmptySet(PalioMetaData.pages());
      tasks = environment.createEmptySet(PalioMetaData.tasks());
      // Pages come first, then tasks, each sorted ascending by its own attribute: code for pages,
      // name for tasks.
      CompoundListModel<OmeaObjectId> items = new CompoundListModel<OmeaObjectId>(
         new ObjectListModel[]{
            new SetBasedListModel<OmeaObjectId>(
               pages, environment.pages.attribute("code"),
               Comparators.default_ascending),
            new SetBasedListModel<OmeaObjectId>(
               tasks, environment.tasks.attribute("name"),
               Comparators.default_ascending)
         });
      final JList list = new JList(SwingModels.createList(items, null));
      ObjectTransferModel presentation = environment.cachedPresentationForList(
         new String[]{"pages", "tasks"});
      list.setCellRenderer(environment.cachedGlobalListRenderer());
      // Combines the cached presentation for pages and tasks with the list items. The same
      // combined model is given to the border and to Messages.showTransferErrors.
      ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
         new ObjectTransferModel[]{presentation, items});
      ListSelector refersSelector = new ListSelector(
         list, new ObjectTransferBorder(new JScrollPane(list), allTransfers), items, null);
      refersSelector.setPopupHandler(new SelectorPopupHandler()
      {
         public void performDoubleClick(Object object)
         {
            // A double-click on anything that is not an OmeaObjectId is ignored.
            if(object instanceof OmeaObjectId)
               Navigation.showItem(environment.getSession(), (OmeaObjectId)object);
         }
      });
      pane = refersSelector.getPane();
      Messages.showTransferErrors(pane, allTransfers);
   }

   /**
    * Does nothing, so the filters stay as they are until stopEditing or the next startEditing.
    */
   public void cancelEditing()
   {}

   public Component getPane()
   {
      return pane;
   }

   public void startEditing(Object item)
   {
      // Only items from the pool with id objects get usages; any other item, or null, empties both
      // lists. A non-null item that is not an OmeaObjectId makes the cast throw.
      if(item != null && ((OmeaObjectId)item).getPool().getId().equals("objects"))
      {
         // Matches pages whose body refers to the item and tasks whose object field refers to it.
         pages.setFilter(Queries.refAccess(PalioMetaData.getInstance().getPool("pages"),
            "body", (OmeaObjectId)item));
         tasks.setFilter(Queries.refAccess(PalioMetaData.getInstance().getPool("tasks"),
            "object", (OmeaObjectId)item));
      }
      else
      {
         pages.setEmptyFilter();
         tasks.setEmptyFilter();
      }
   }

   public void stopEditing()
   {
      pages.setEmptyFilter();
      tasks.setEmptyFilter();
   }
}
