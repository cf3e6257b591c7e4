/*
 * Defines the "versions" entity type for the GUI: how version objects are shown, picked, created,
 * edited and deleted. createFullTreeSelector builds a tree of every version under a header with a
 * refresh button, and adds create and delete buttons only when the environment is not read-only.
 * createSelectionPane returns that tree alone, or, for editing, beside an editor and the
 * environment's files pane, all driven by one selector. createForm serves both the create action,
 * through a reflective factory, and the editor.
 */
package solvitix.types.versioner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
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
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;

public class Versions extends VersionerType
{
    public Versions(VersionerEnvironment environment)
    {
        super(environment, "versions");
    }

    /**
     * Each row shows the folder icon, the name as title, the creation date as a short timestamp,
     * and the description as hover hint; tree_style is not consulted.
     */
    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree_style)
    {
        MatrixPresentation<OmeaObjectId> presentation =
            new MatrixPresentation<OmeaObjectId>(space());
        presentation.setIcon(PalioEnvironment.icon_folder);
        presentation.setTitle(attribute("name", String.class));
        presentation.setInfo(Functions.format(attribute("create-date", Date.class),
            DataFormats.shortTimestampFormat));
        presentation.setHint(attribute("description", String.class));
        return presentation;
    }

    private TreeSelector createFullTreeSelector()
    {
        final ObjectPresentation<OmeaObjectId> presentation = cachedPresentationForTree();

        // The tree is built from every object of the type, linked through the "parent" reference,
        // with create-date and a comparable comparator as the ordering key.
        final ObjectTreeModel tree = new SetBasedTreeModel(all(), reference("parent"),
            attribute("create-date", Date.class), Comparators.comparable);
        // The casts assume the cached presentation also implements ObjectChangesModel and
        // ObjectTransferModel.
        final CommonTree jTree = new CommonTree(tree, (ObjectChangesModel)presentation);
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(
            SwingModels.createTreeRenderer(presentation));

        // Tree and presentation transfers are merged so the border below and the error display
        // cover both.
        final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
            tree, (ObjectTransferModel)presentation);

        // The caption tells a read-only source module from an editable local one.
        final JLabel modelName = new JLabel(Language.getText(environment().isReadonly() ?
            "versions.source.module-title" : "versions.local.module-title"));
        modelName.setHorizontalAlignment(JLabel.CENTER);
        final JPanel header = Swing.borderHorizontal(2, null, modelName,
            Swing.toolBar(false,
                ActionBuilder.defaultRefreshAction(all())));
        header.setPreferredSize(new Dimension(26, 26));

        TreeSelector treeSelector = new TreeSelector(
            jTree,
            Swing.borderVertical(2,
                    header,
                    new ObjectTransferBorder(Swing.scrollable(jTree, 200, 200), allTransfers),
                    null),
            tree, null);
        // Transfer errors are reported against the selector's pane, so this must follow its
        // construction.
        Messages.showTransferErrors(treeSelector.getPane(), allTransfers);
        // Auto-selection is off, so nothing is selected until the user picks a node.
        treeSelector.setAutoSelectionEnabled(false);

        if (!environment().isReadonly())
        {
            // The factory calls createForm(true) by name through reflection, so renaming
            // createForm or changing its parameter fails only at run time, not at compile time.
            Factory formFactory = Dynamic.factory(
                    new MethodInvocation(this, "createForm"),
                    new Object[]{true});

            Action deleteAction = ActionBuilder.action_delete_selected(treeSelector, environment(), actionLocale());
            Action createAction = ActionBuilder.action_create_form(treeSelector, type(), environment(), formFactory, actionLocale());

            // The create and delete buttons sit west of the caption in the same header as the
            // refresh button.
            header.add(Swing.toolBar(false, createAction, deleteAction), BorderLayout.WEST);
        }

        return treeSelector;
    }

    /**
     * The editor shows createForm(false) under the properties title and follows the selector once
     * connected.
     */
    private Editor createEditor(Selector selector)
    {
        Editor editor = Editors.createDefaultEntityEditor(environment().sharedLocalContext(), selector,
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                environment().sharedLocalContext(), createForm(false)));

        Editors.connectSelectorToEditor(editor, selector);
        return editor;
    }

    /**
     * With creation true the form holds name, description and a hidden "parent" field for the new
     * node's parent. With false it holds name, the creation date, description and a closing
     * separator.
     */
    public Form createForm(boolean creation)
    {
        StandardForm form = new StandardForm();
        // The name field is marked with true and limited to 50, the description with false and
        // 500.
        FormUtils.addStringField(form, "name",
            CommonsLanguage.getText("generics.name"), true, 50);
        if (!creation)
            form.addSimpleDateField("create-date",
                CommonsLanguage.getText("generics.creation-date"),
                DataFormats.shortTimestampFormat, 32);
        FormUtils.addTextAreaField(form, "description",
            CommonsLanguage.getText("generics.description"), false, 500);
        if (creation)
        {
            form.addInvisibleField("parent");
        }

        if (!creation)
            form.addBevelSeparator();

        form.getPane().setBorder(Borders.empty4Pixels);
        return form;
    }


    /**
     * With editor false only the tree is returned. With true the same selector drives the tree on
     * the left, and on the right the editor above the files pane.
     */
    public Selector createSelectionPane(boolean editor)
    {
        if (!editor)
            return createFullTreeSelector();

        Selector treeSelector = createFullTreeSelector();

        return ComponentFactory.replaceSelectorPane(treeSelector,
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSelector.getPane(),
                        Swing.borderVertical(2, createEditor(treeSelector).getPane(),
                                environment().files.createSelectionPane(treeSelector).getPane(), null)));
    }


    /**
     * The factory builds a selection frame around the tree-only pane.
     */
    public final WindowPopupProxy selectionPopupProxy =
        WindowPopupManager.reuseOneWindow(new Factory()
        {
            public Object createObject()
            {
                return new GenericSelectionFrame(
                    createSelectionPane(false),
                    lang("select"));
            }
        });


    /**
     * Built on first call to actionLocale() from type(), then reused by every later call.
     */
    private ActionLocale actionLocale = null;

    public ActionLocale actionLocale()
    {
        if (actionLocale == null)
            actionLocale = new DefaultActionLocale(type());
        return actionLocale;
    }

}
