/*
 * Builds the Swing parts for browsing, picking and editing task groups of the "tasks-groups" type.
 * Lazily built, cached models put a leading null entry, shown as the default group, before the
 * groups sorted by name, and one cached presentation labels both kinds of entry.
 * createFullListSelector assembles the list panel and adds create, delete and edit actions unless
 * it is read-only. createSelectionPane can pair that panel with a form editor, and addChoiceField
 * adds a form field whose button opens a single reused selection window.
 */
package solvitix.types.palio;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import solvitix.util.DefaultActionLocale;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class TaskGroups extends PalioType
{
  public TaskGroups(PalioEnvironment env)
  {
    super(env,"tasks-groups");
  }

  /**
   * Lazily built set of every group id plus null, so that null counts as a valid member for the
   * selector that uses it.
   */
  private ObjectSetModel<OmeaObjectId> fullSet = null;
  public ObjectSetModel<OmeaObjectId> fullSet()
  {
    if (fullSet == null)
    {
      // This set's space holds only null, so null is the one object it can contain.
      StaticSetModel<OmeaObjectId> nullSet = new StaticSetModel(Spaces.onlyNull);
      nullSet.addObject(null);

      // Merges all() with the null-only set; the false flag is passed through unchanged.
      fullSet = new CompoundSetModel(false,new ObjectSetModel[] {all(),nullSet});
    }
    return fullSet;
  }

  private ObjectListModel<OmeaObjectId> groupList = null;
  private ObjectListModel<OmeaObjectId> groupList()
  {
    if (groupList == null)
    {
      // Groups sorted ascending by their "name" attribute; built once and shared by fullList and
      // the selector's transfer model.
      groupList = Lists.set(all(),attribute("name"),Comparators.default_ascending);
    }
    return groupList;
  }

  private ObjectListModel<OmeaObjectId> fullList = null;
  private ObjectListModel<OmeaObjectId> fullList()
  {
    if (fullList == null)
    {
      // Null comes first, so the default-group entry always heads the list, followed by the
      // name-sorted groups.
      fullList = Lists.compound(new ObjectListModel[] {
        Lists.singleton(null),
        groupList()});
    }
    return fullList;
  }

  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    return null;
  }

  /**
   * Cached presentation shared by the list, the choice field and its renderer; its space is the
   * union of null and this type's space, so the null entry is a valid object to present.
   */
  private AbstractPresentation<OmeaObjectId> cachedPresentationForList;
  private AbstractPresentation<OmeaObjectId> getPresentationForList()
  {
    if (cachedPresentationForList == null)
    {
      final ObjectFunctionModel<OmeaObjectId,String> nameFunction =
        attribute("name",String.class);

      cachedPresentationForList = new AbstractPresentation<OmeaObjectId>(
        Spaces.union(new ObjectSpace[] {Spaces.onlyNull,space()}))
      {
        public String getTitle(OmeaObjectId object)
          throws ResultUnavailableException
        {
          // Null stands for the default group, so its title comes from the type's language text
          // "default-group" rather than from a name attribute.
          if (object != null)
          {
            return nameFunction.getResult(object);
          }
          else
          {
            return lang("default-group");
          }
        }

        public Icon getIcon(OmeaObjectId object)
          throws ResultUnavailableException
        {
          // Every entry, null included, gets the same folder icon.
          return ResourceManager.getIcon("small/folder.gif");
        }
      };
      // Ties the presentation to the name function that its titles are read from.
      cachedPresentationForList.connectToFunction(nameFunction);
    }
    return cachedPresentationForList;
  }

  private ListSelector<OmeaObjectId> createFullListSelector(
    final boolean readOnly)
  {
    JList jList = SwingFactory.createList(fullList(),getPresentationForList());
    // Merging the list's and the presentation's transfer models lets showTransferErrors report
    // failures from either one on the selector pane.
    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new
      ObjectTransferModel[] {groupList(),getPresentationForList()});

    JLabel header = new JLabel(lang("title"));
    header.setHorizontalAlignment(JLabel.CENTER);

    JPanel top = Swing.borderHorizontal(2,null,
      header,Swing.toolBar(false,ActionBuilder.defaultRefreshAction(
      all())));
    // Fixes the header bar to 26 by 26 pixels as its preferred size.
    top.setPreferredSize(new Dimension(26,26));

    // The selector shows fullList inside a scroll pane wrapped in the transfer border, and it
    // takes fullSet, which includes null, as its set of valid objects.
    ListSelector<OmeaObjectId> selector = new ListSelector<OmeaObjectId>(
      jList,Swing.borderVertical(2, top,
      new ObjectTransferBorder(new JScrollPane(jList),allTransfers),null),
      fullList(),fullSet());
    Messages.showTransferErrors(selector.getPane(),allTransfers);

    selector.setAutoSelectionEnabled(false);

    if (!readOnly)
    {
      // The factory names createForm by a string, so renaming that method breaks the create and
      // edit actions at run time rather than at compile time.
      Factory formFactory = Dynamic.factory(new MethodInvocation(this,
        "createForm"));
      Action deleteAction = ActionBuilder.action_delete_selected(selector,
        environment(),actionLocale());
      Action createAction = ActionBuilder.action_create_form(selector,type(),
        environment(),formFactory,actionLocale());
      Action editAction = ActionBuilder.action_edit_form(selector,type(),
        environment(),formFactory,actionLocale());

      // The editing toolbar is added to the west side of the header bar only when the selector is
      // not read-only.
      top.add(Swing.toolBar(false,new Action[] {createAction,deleteAction,
        editAction}),"West");
    }

    return selector;
  }

  private Editor createEditor(Selector selector)
  {
    // The editor works on the environment's shared local context and uses a form module built from
    // a fresh createForm instance.
    Editor editor = Editors.createDefaultEntityEditor(
      environment().sharedLocalContext(),selector,Editors.createFormEditorModule(
        CommonsLanguage.getText("generics.properties"),
        environment().sharedLocalContext(),createForm()));
    Editors.connectSelectorToEditor(editor,selector);
    return editor;
  }

  public Form createForm()
  {
    StandardForm form = new StandardForm();

    FormUtils.addStringField(form,"name",CommonsLanguage.getText(
      "generics.name"),true,50);
    FormUtils.addTextAreaField(form,"description",CommonsLanguage.getText(
      "generics.description"),false,500);
    form.getPane().setBorder(Borders.empty4Pixels);

    return form;
  }

  public void addChoiceField(
    StandardForm form,
    String fieldId,
    String description,
    boolean notNull,
    boolean readOnly)
  {
    // The choice list uses fullList, so the null default group can be chosen; read-only fields get
    // no choice button.
    FormUtils.addChoiceField(form,fieldId,description,notNull,
      SwingModels.createList(fullList(),getPresentationForList()),
      readOnly ? null : FormUtils.createChoiceButton(form,fieldId,
        selectionPopupProxy));
    form.setRendererForField(fieldId,SwingModels.createListRenderer(
      getPresentationForList()));
  }

  public Selector<OmeaObjectId> createSelectionPane(
    boolean editorIncluded,boolean readOnly)
  {
    if (!editorIncluded)
    {
      return createFullListSelector(readOnly);
    }
    else
    {
      Selector<OmeaObjectId> selector = createFullListSelector(readOnly);
      // With the editor included, the list stays on the left and the editor for its selection goes
      // on the right of a horizontal split.
      return ComponentFactory.replaceSelectorPane(selector,
        new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        selector.getPane(),createEditor(selector).getPane()));
    }
  }

  /**
   * One popup window is reused; its factory builds a selector without an editor and not read-only,
   * so the popup also offers create, delete and edit.
   */
  public final WindowPopupProxy selectionPopupProxy =
    WindowPopupManager.reuseOneWindow(new Factory()
  {
    public Object createObject()
    {
      return new GenericSelectionFrame(createSelectionPane(false,false),
        lang("select"));
    }
  });

  /**
   * Built on first use from type() and then kept for every action that asks for it.
   */
  private ActionLocale actionLocale = null;
  public ActionLocale actionLocale()
  {
    if (actionLocale == null)
    {
      actionLocale = new DefaultActionLocale(type());
    }
    return actionLocale;
  }
}
