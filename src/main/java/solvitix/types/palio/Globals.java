/*
 * Builds the table pane for global settings, where each record is keyed by its name and holds a
 * value, a default value and a description. createSelectionPane calls createSelector, which shows
 * every record in a sorted table with a refresh button and, unless read-only, create, delete and
 * edit actions. Creation goes through a modal CreateParameterFrame that is built once per handler
 * and reused. It makes a new object keyed by the entered name, copies the form into it, commits,
 * and then selects it. Editing uses createForm(true) by reflection; that form has no name field,
 * so a record's key cannot be changed after creation.
 */
package solvitix.types.palio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import solvitix.util.DefaultActionLocale;

import palio.application.gui.CommonTable;
import palio.application.gui.FormUtils;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.Function;
import torn.util.VetoException;

public class Globals extends PalioType
{
    public Globals(PalioEnvironment env) {
        super(env, "globals");
    }

    /**
     * The tree flag is ignored: the key becomes the title, the value becomes the info text, and
     * the description becomes the hint.
     */
    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
        MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
        content.setTitle(key(String.class));
        content.setInfo(attribute("value", String.class));
        content.setHint(attribute("description", String.class));
        return content;
    }

    private Selector<OmeaObjectId> createSelector(boolean readOnly) {
        // The table covers every record of this type and is sorted ascending by key.
        OmeaObjectSetModel set = all();
        ObjectListModel<OmeaObjectId> list =
            new SetBasedListModel<OmeaObjectId>(set, key(String.class), Comparators.default_ascending);

        // The columns are name (the key), value, default value and description. The edit and
        // create forms use the same attribute names.
        OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);
        content.addKey(CommonsLanguage.getText("generics.name"), String.class);
        content.addAttribute(CommonsLanguage.getText("generics.value"),
            "value", String.class);
        content.addAttribute(CommonsLanguage.getText("generics.default_value"),
            "default_value", String.class);
        content.addAttribute(CommonsLanguage.getText("generics.description"),
            "description", String.class);

        CommonTable jTable = new CommonTable(
            SwingModels.createTable(list, content));
        // The list and column transfer models are merged so the scroll pane border and the error
        // reporting see one model.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(list,
            content);

        JLabel header = new JLabel(lang("title"));
        header.setHorizontalAlignment(JLabel.CENTER);
        JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false, ActionBuilder
            .defaultRefreshAction(set)));
        top.setPreferredSize(new Dimension(26, 26));
        TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(jTable,
            Swing.borderVertical(2, top, new ObjectTransferBorder(new JScrollPane(jTable), allTransfers), null), list,
            set);
        Messages.showTransferErrors(selector.getPane(), allTransfers);
        selector.setAutoSelectionEnabled(false);

        // A read-only pane keeps only the refresh button.
        if (!readOnly) {
            Action deleteAction = ActionBuilder.action_delete_selected(selector, environment(), actionLocale());

            // Creation uses the custom create_form handler rather than the generic form action,
            // because the name must become the new object's id and not just an attribute.
            Action createAction = ActionBuilder.action_create(selector, create_form(selector),
                actionLocale());
            // Editing builds createForm(true) by reflection through its method name, so a rename
            // or signature change breaks at run time, not at compile time.
            Action editAction = ActionBuilder.action_edit_form(selector, type(), environment(),
                Dynamic.factory(new MethodInvocation(this, "createForm"), new Object[] {Boolean.TRUE}), actionLocale());
            top.add(Swing.toolBar(false, createAction, deleteAction, editAction), BorderLayout.WEST);
        }

        return selector;
    }

    /**
     * The name field is added only when creating, since the name is the record's key. Each field
     * is followed by nextLine, so the form has one field per row.
     */
    public Form createForm(boolean edition) {
        StandardForm form = new StandardForm(new FlowFormLayout());
        if(!edition)
         {
            FormUtils.addStringField(form, "name", CommonsLanguage.getText("generics.name"),
                true, 50);
            form.nextLine();
        }
        FormUtils.addStringField(form, "value",
            CommonsLanguage.getText("generics.value"), false, 200);
        form.nextLine();
        FormUtils.addStringField(form, "default_value",
            CommonsLanguage.getText("generics.default_value"), false,
            200);
        form.nextLine();
        FormUtils.addTextAreaField(form, "description",
            CommonsLanguage.getText("generics.description"), false,
            500);
        form.nextLine();
        return form;
    }

    public Selector createSelectionPane(boolean readOnly) {
        // Returns the raw Selector type, unlike the typed selector built inside.
        return createSelector(readOnly);
    }

    private ActionLocale actionLocale = null;

    /**
     * Built on first use and shared by the delete, create and edit actions and by the creation
     * frame's title.
     */
    private ActionLocale actionLocale() {
        if(actionLocale == null) {
            actionLocale = new DefaultActionLocale(type());
        }
        return actionLocale;
    }

    public Function create_form(final Selector<OmeaObjectId> selector) {
        /* Reuses a single creation window for all invocations */
        class Handler extends Function implements Factory {
            /**
             * The handler passes itself as the factory, so reuseOneWindow calls createObject to
             * build the frame and later invocations pop up the same window again.
             */
            final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(this);
            public Handler() {
                // Arity 0 matches invoke(), which takes no arguments.
                super(0);
            }
            public Object invoke() {
                popupProxy.popupWindow();
                return null;
            }
            public Object createObject() {
                // The frame is tied to the selector it was created for, so a handler made for one
                // pane always selects new records in that pane.
                return new CreateParameterFrame(selector.getPane(), selector);
            }
        }
        return new Handler();
    }

    /**
     * Modal creation window that wraps the creation form (without the edit-only layout) and
     * commits the new record itself.
     */
    private class CreateParameterFrame extends StandardFormFrame
    {
        private final Selector<OmeaObjectId> selector;
        private final Form form;
        public CreateParameterFrame(Component parent, Selector<OmeaObjectId> selector) {
            super(actionLocale().creation(), 75);
            this.selector = selector;
            // createForm() below returns this stored field, so it is assigned before setupFrame
            // and pack run.
            this.form = Globals.this.createForm(false);
            this.setModal(true);
            this.setParentFrameFromComponent(parent);
            this.setupFrame();
            pack();
            // When the table sits inside a scroll pane, the window is centred on the visible
            // viewport instead of on the table, which may be larger than the visible area.
            if (parent.getParent() instanceof JViewport)
                parent = parent.getParent();
            GUIUtils.centerOn(this, parent);
        }

        protected Form createForm() {
            return form;
        }

        /**
         * The name entered by the user is turned into a pool id, and a transitory object with that
         * id is made permanent. The form values are exported into it and the shared local context
         * is committed. If any step throws OmeaException, every pending change in that shared
         * context is cancelled and false is returned, so the frame stays open for correction.
         */
        protected boolean performAction() {
            try {
                String name = (String)getForm().getField("name");
                OmeaObject newObject = environment().sharedLocalContext().newTransitoryObject(
                    Queries.is(pool().getObjectId(name)));
                newObject.makePermanent();
                DataTransfer.exportDataToObject(newObject, getForm());
                environment().sharedLocalContext().commitChanges();
                // The window closes before the selection moves, so the table is active again when
                // the new row is selected.
                close();
                try {
                    // A veto on selecting the new row is ignored: the record is already committed,
                    // so creation still reports success.
                    selector.setSelectedItem(newObject.getId());
                } catch(VetoException ex) {
                }
                return true;
            } catch(OmeaException ex) {
                environment().sharedLocalContext().cancelChanges();
                Messages.showErrorMessage(ex);
                return false;
            }
        }
    }

}
