/*
 * Supplies the user interface for the hierarchical "types" entity. It provides a tree of types
 * nested by their "parent" reference, a sorted flat list, form-based create and edit actions,
 * choice fields and combo boxes. It also builds a tree for granting types to designer users. The
 * tree and list models are built once and reuse cached presentations. The designer-user tree
 * filters user–type pairs by the user picked in another selector, marks the types in those pairs
 * with their own icon, and adds and removes pairs in background transactions.
 */
package solvitix.types.palio;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.services.designer.PalioMetaData;

import torn.gui.DataModels;
import torn.gui.ExtendedAction;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.AffinityFeature;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.ResourceManager;

public class Types extends PalioType
{
  public Types(PalioEnvironment env)
  {
    super(env,"types");
  }

  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    // Tree titles use the bare "code" attribute. List titles go through a PathFunction over the
    // "parent" reference and "code", converted to String by generator(), which lets a flat entry
    // carry more than its own code.
    ObjectFunctionModel<OmeaObjectId,String> codeFunction;
    if (tree)
    {
      codeFunction = attribute("code",String.class);
    }
    else
    {
      OmeaIdFunction source = OmeaFunctions.self(pool());
      codeFunction = this.generator().<String>convert(
        new PathFunction(source, OmeaFunctions.reference("parent", source),
        OmeaFunctions.<String>attribute("code", source)),String.class);
    }
    return new NavigatorElementPresentation(this,
      ResourceManager.getIcon("small/folder.gif"),codeFunction);
  }

  /**
   * Cached tree: nodes come from all(), each node is placed under its "parent" reference, and
   * siblings are ordered by tree-presentation title with Comparators.comparable.
   */
  private ObjectTreeModel treeModel = null;
  public ObjectTreeModel treeModel()
  {
    if (treeModel == null)
    {
      OmeaObjectSetModel items = all();
      AbstractPresentation<OmeaObjectId> content =
        cachedPresentationForTree();
      treeModel = new SetBasedTreeModel(items,reference("parent"),
        content.extractTitle(),Comparators.comparable);
    }
    return treeModel;
  }

  /**
   * Cached flat list of all types, sorted ascending by the list presentation's titles.
   */
  private ObjectListModel listModel = null;
  public ObjectListModel listModel()
  {
    if (listModel == null)
    {
      OmeaObjectSetModel items = all();
      AbstractPresentation<OmeaObjectId> content =
        cachedPresentationForList();
      listModel = new SetBasedListModel(items,content.extractTitle(),
        Comparators.default_ascending);
    }
    return listModel;
  }

  /**
   * Each call builds a new JTree and selector, but they share the cached tree model and
   * presentation, so every tree shows the same data.
   */
  public Selector createSelector()
  {
    OmeaObjectSetModel items = all();
    ObjectTreeModel tree = treeModel();
    ObjectPresentation<OmeaObjectId> content = cachedPresentationForTree();

    // The cast requires the cached tree presentation to also be an ObjectChangesModel; if it is
    // not, a ClassCastException is thrown here.
    CommonTree jTree = new CommonTree(tree,new ObjectChangesModel[] {
      (ObjectChangesModel)content});
    jTree.setShowsRootHandles(true);
    // The root is hidden and handles are shown, so top-level types appear as separate expandable
    // roots.
    jTree.setRootVisible(false);

    // The tree is fully expanded after it is first shown, unless the
    // "auto-expand-category-trees-enabled" preference is false; the preference defaults to true.
    if (GenericComponents.facilitiesPreferences.getBoolean(
      "auto-expand-category-trees-enabled",true))
    {
      GenericComponents.expandAllAfterFirstExposition(jTree,items);
    }
    jTree.setCellRenderer(SwingModels.createTreeRenderer(content));

    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new
      ObjectTransferModel[] {(ObjectTransferModel)content,tree});

    TreeSelector selector = new TreeSelector(jTree,
      new ObjectTransferBorder(new JScrollPane(jTree),allTransfers),tree,
        items);
    Messages.showTransferErrors(selector.getPane(),allTransfers);

    // Adds a small titled top menu; null leaves the first action group empty and the second holds
    // only refresh.
    return MenuFactory.appendSmallTopMenu(selector,Language.getText(
      "types.title"),null,new Action[] {
      ActionBuilder.defaultRefreshAction(items)});
  }

  /**
   * Form-driven creation of a type. The "parent" reference of the new object comes from setParent,
   * not from the Component passed to the constructor, which only shares the name.
   */
  public class CreateTypeAction extends CreateOmeaByFormAction
  {
    private OmeaObjectId parent;

    public CreateTypeAction(Component parent)
    {
      super(Types.this,parent,false,new Property("SmallIcon",
        ResourceManager.getIcon("small/folder.gif")));
    }

    /**
     * Must be called before the action runs when a parent is wanted; the value stays set for later
     * runs until it is changed, and it is null if never set.
     */
    public void setParent(OmeaObjectId parent)
    {
      this.parent = parent;
    }

    protected void createForm(StandardForm form)
    {
      Types.this.createForm(form);
    }

    protected void performExtraAction(BOLikeContext context,OmeaObject object,
      StandardForm form) throws OmeaException
    {
      // Runs as part of creation and links the new object to whichever parent was last stored,
      // possibly null.
      object.setReference("parent",parent);
    }
  }

  /**
   * Form shared by the create and edit actions: name and code must not be null, and name, code and
   * description are capped at 100, 256 and 1000 characters.
   */
  private void createForm(StandardForm form)
  {
    form.addStringField("name",CommonsLanguage.getText("generics.name"),2);
    form.addStringField("code",CommonsLanguage.getText("generics.code"),2);
    form.addTextAreaField("description",CommonsLanguage.getText(
      "generics.description"),6,1152);

    form.addBevelSeparator();
    form.getPane().setBorder(new EmptyBorder(0,4,0,4));

    form.addFieldValidator("code",FieldValidators.notNull());
    form.addFieldValidator("name",FieldValidators.notNull());

    form.addFieldValidator("name",FieldValidators.maxChars(100));
    form.addFieldValidator("code",FieldValidators.maxChars(256));
    form.addFieldValidator("description",FieldValidators.maxChars(1000));
  }

  public class EditTypeAction extends EditOmeaByFormAction
  {
    public EditTypeAction(Component parent)
    {
      super(Types.this,parent,false);
    }

    protected void createForm(StandardForm form)
    {
      Types.this.createForm(form);
    }
  }

  /**
   * The choice list uses the flat list model, and the button comes from Shared under the "types"
   * key. The field is drawn by the environment's cached global list renderer rather than by the
   * list presentation.
   */
  public void addChoiceField(StandardForm form,String fieldId,String
    description,boolean notNull,boolean readOnly)
  {
    ListModel listModel = SwingModels.createList(listModel(),
      cachedPresentationForList());
    FormUtils.addChoiceField(form,fieldId,description,notNull,
      listModel,readOnly ? null : Shared.createChoiceButton(
        environment(),"types",form,fieldId));
    form.setRendererForField(fieldId,environment().
      cachedGlobalListRenderer());
  }

  /**
   * A combo box over the same flat list, drawn with the environment's cached global renderer.
   */
  public JComboBox createComboBox()
  {
    ListModel listModel = SwingModels.createList(listModel(),
      cachedPresentationForList());
    JComboBox combo = new JComboBox(DataModels.createComboBoxModel(
      listModel));
    combo.setRenderer(environment().cachedGlobalListRenderer());
    return combo;
  }

  /**
   * Builds a type tree for granting types to the designer user picked in userSelector, with add
   * and delete actions that write user–type pairs.
   */
  public Selector createSelectorForDesignerUsers(Selector userSelector)
  {
    OmeaObjectSetModel items = all();
    // A fresh presentation rather than the cached one, so the icon set below does not affect other
    // trees; the cast assumes tree mode returns a MatrixPresentation.
    MatrixPresentation<OmeaObjectId> content =
      (MatrixPresentation)createPresentation(true);

    // The pair set starts empty and stays empty until a user is selected.
    final QuerySetModel pairs = environment().createEmptySet(
      PalioMetaData.designerUsersTypes());
    // The types referenced by the "type" field of the currently filtered pairs.
    final OmeaObjectSetModel accessedTypes = new AccessedSetModel2(pairs,
      "type");

    userSelector.addObjectSelectionListener(new SelectedObjectListener()
    {
      public void selectedObjectChanged(Object previous,Object next)
      {
        OmeaObjectId id = (OmeaObjectId)next;
        // Selecting a user narrows the pairs to those whose "user" reference is that user;
        // clearing the selection empties the filter again.
        if (id != null)
        {
          pairs.setFilter(Queries.refAccess(pairs.getPool(),"user",id));
        }
        else
        {
          pairs.setEmptyFilter();
        }
      }
    });

    // Each type's icon is chosen between the teal and the plain folder, based on its affinity with
    // accessedTypes, which follows the selected user.
    content.setIcon(new ChoiceFunction(new AffinityFeature(accessedTypes),
      PalioEnvironment.icon_folder_teal,PalioEnvironment.icon_folder));

    // A separate tree model instead of treeModel(), because titles and change events must come
    // from this presentation.
    ObjectTreeModel tree = new SetBasedTreeModel(items,reference("parent"),
      content.extractTitle(),Comparators.comparable);

    CommonTree jTree = new CommonTree(tree,new ObjectChangesModel[] {
      content});
    jTree.setShowsRootHandles(true);
    jTree.setRootVisible(false);
    jTree.setCellRenderer(SwingModels.createTreeRenderer(content));

    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new
      ObjectTransferModel[] {content,tree});

    final TreeSelector typeSelector = new TreeSelector(jTree,
      new ObjectTransferBorder(new JScrollPane(jTree),allTransfers),tree,
      items);
    Messages.showTransferErrors(typeSelector.getPane(),allTransfers);

    Action action_create = new ExtendedAction(Language.getText(
      "designer-users-types.add"),
      new Property("ShortDescription",Language.getText(
      "designer-users-types.add-description")),
      new Property("MenuItemIcon",ResourceManager.getIcon(
      "small/folder-teal.gif")),
      new Property("SmallIcon",
      ResourceManager.getIcon("small/folder-teal.gif")))
    {
      public void actionPerformed(ActionEvent e)
      {
        // Both a user and a type must be selected; otherwise the action does nothing and shows no
        // message.
        final OmeaObjectId user = (OmeaObjectId)userSelector.getSelectedItem();
        if (user == null)
        {
          return;
        }

        final OmeaObjectId type =
          (OmeaObjectId)typeSelector.getSelectedItem();
        if (type == null)
        {
          return;
        }

        // The transaction runs in a monitored background process whose progress is tied to the
        // type tree's pane.
        new MonitoredBackgroundProcess("Item creation process",false,
          typeSelector.getPane(),Language.getText(
          "designer-users-types.add-please-wait"))
        {
          public void performProcess()
          {
            // Each run gets its own transaction context over the type's context, so a commit or
            // rollback touches only this grant.
            final TransactionContext context = new TransactionContext(
              Types.this.context());

            // The listener only reports errors; it is removed in the finally block so it never
            // outlives this run.
            EditableContextListener listener = new EditableContextListener()
            {
              public void stateChanged(EditableContext context) { }
              public void changesCanceled(EditableContext context) { }
              public void changesCommited(EditableContext context) { }

              public void objectChanged(EditableContext context,OmeaObjectId
                id)
              {
              }

              public void errorOccured(EditableContext context,OmeaException
                ex)
              {
                Messages.showErrorMessage(ex);
              }
            };

            context.addEditableContextListener(listener);

            try
            {
              // The pair's id is derived from the user and the type; the grant is recorded by
              // making a transitory object matching that id permanent.
              PairPool.Id id =
                PalioMetaData.designerUsersTypes().getObjectId(user,type);
              // Cancellation is checked before any edit, so a cancelled run rolls back with
              // nothing written.
              if (isCanceled())
              {
                context.rollback();
                return;
              }
              context.newTransitoryObject(Queries.is(id)).makePermanent();
              context.commit();
            }
            catch (final OmeaException e)
            {
              // On failure the process is cancelled, the error is shown on the GUI thread and the
              // transaction is rolled back.
              cancel();
              executeGUI_anyway(new Runnable()
              {
                public void run()
                {
                  Messages.showErrorMessage(e);
                }
              });
              context.rollback();
            }
            finally
            {
              context.removeEditableContextListener(listener);
            }
          }
        }.start();
      }
    };

    Action action_delete = new ExtendedAction(Language.getText(
      "designer-users-types.delete"),
      new Property("ShortDescription",Language.getText(
      "designer-users-types.delete-description")),
      new Property("MenuItemIcon",ResourceManager.getIcon(
      "small/folder.gif")),
      new Property("SmallIcon",ResourceManager.getIcon("small/folder.gif")))
    {
      public void actionPerformed(ActionEvent e)
      {
        // As with adding, both a user and a type must be selected or nothing happens.
        final OmeaObjectId user = (OmeaObjectId)userSelector.getSelectedItem();
        if (user == null)
        {
          return;
        }

        final OmeaObjectId type =
          (OmeaObjectId)typeSelector.getSelectedItem();
        if (type == null)
        {
          return;
        }

        new MonitoredBackgroundProcess("Item creation process",false,
          typeSelector.getPane(),Language.getText(
          "designer-users-types.delete-please-wait"))
        {
          public void performProcess()
          {
            final TransactionContext context = new TransactionContext(
              Types.this.context());

            EditableContextListener listener = new EditableContextListener()
            {
              public void stateChanged(EditableContext context) { }
              public void changesCanceled(EditableContext context) { }
              public void changesCommited(EditableContext context) { }

              public void objectChanged(EditableContext context,OmeaObjectId
                id)
              {
              }

              public void errorOccured(EditableContext context,OmeaException
                ex)
              {
                Messages.showErrorMessage(ex);
              }
            };

            context.addEditableContextListener(listener);

            try
            {
              PairPool.Id id =
                PalioMetaData.designerUsersTypes().getObjectId(user,type);
              // Cancellation is checked before the pair is touched, so a cancelled removal leaves
              // it in place.
              if (isCanceled())
              {
                context.rollback();
                return;
              }
              // Removal turns the existing pair back into a transitory object, and the commit then
              // drops it.
              context.getEditable(id).makeTransitory();
              context.commit();
            }
            catch (final OmeaException e)
            {
              // The same failure handling as adding: cancel, show the error on the GUI thread,
              // roll back.
              cancel();
              executeGUI_anyway(new Runnable()
              {
                public void run()
                {
                  Messages.showErrorMessage(e);
                }
              });
              context.rollback();
            }
            finally
            {
              context.removeEditableContextListener(listener);
            }
          }
        }.start();
      }
    };

    // The add and delete actions form the first group of the top menu, and refresh forms the
    // second.
    return MenuFactory.appendSmallTopMenu(typeSelector,Language.getText(
      "designer-users-types.title"),new Action[] {
      action_create,
      action_delete},new Action[] {
      ActionBuilder.defaultRefreshAction(items)});
  }
}
