/*
 * Builds the Swing pane for viewing, creating and deleting designer role records that belong to
 * one user, where the user comes from a separate selector. createSelectionPane hands the user
 * selector to createFilteredListSelector, which builds a query-backed set whose filter is replaced
 * each time the user selection changes, then shows that set as a sorted list under a header with
 * refresh, create and delete buttons. New records are filled in through the form from createForm,
 * and each one gets its "user" reference from whatever the user selector holds at that moment. The
 * action labels come from one locale object that is created lazily and then shared.
 */
package solvitix.types.palio;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solvitix.util.DefaultActionLocale;

import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.Messages;
import palio.application.util.OmeaObjectSetup;
import palio.services.users.DesignerRoles;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.DataModels;
import torn.gui.form.FieldValidators;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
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
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingFactory;

public class DesignerUserRoles extends PalioType
{
    public DesignerUserRoles(PalioEnvironment env) {
        super(env, "designer-roles");
    }

    /**
     * The tree flag is ignored: each role is shown with its systemId attribute as the title.
     */
    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
        MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
        content.setTitle(attribute("systemId", String.class));
        return content;
    }

    /**
     * The set starts out empty and only gains content once the user selector reports a change, so
     * a pane opened with a user already selected stays empty until the next change.
     */
    private OmeaObjectSetModel createFilteredModel(Selector<OmeaObjectId> userSelector) {
        QuerySetModel model = environment().createEmptySet(pool());
        userSelector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next) {
                if(next == null) {
                    /* Make empty set when user is none */
                    model.setEmptyFilter();
                } else {
                    // The filter keeps records whose "user" reference points at the newly selected
                    // id, replacing any earlier filter.
                    model.setFilter(Queries.refAccess(pool(), "user", next));
                }
            }
        });
        return model;
    }

    private Selector<OmeaObjectId> createFilteredListSelector(Selector<OmeaObjectId> userSelector) {
        OmeaObjectSetModel set = createFilteredModel(userSelector);
        // Rows are sorted ascending by systemId, the same value the presentation uses as the
        // title.
        ObjectListModel<OmeaObjectId> list = new SetBasedListModel(set, attribute("systemId"), Comparators.default_ascending);
        ObjectPresentation<OmeaObjectId> presentation = cachedPresentationForList();
        JList jList = SwingFactory.createList(list, presentation);
        // The list and presentation transfer models are merged so the border around the list and
        // the error reporting below work with a single model.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(list, (ObjectTransferModel) presentation);
        JLabel header = new JLabel(lang("title"));
        header.setHorizontalAlignment(JLabel.CENTER);
        JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false,
            ActionBuilder.defaultRefreshAction(set)));
        top.setPreferredSize(new Dimension(26, 26));
        ListSelector<OmeaObjectId> selector = new ListSelector<OmeaObjectId>(jList, Swing.borderVertical(2,
            top, new ObjectTransferBorder(new JScrollPane(jList), allTransfers), null), list, set);
        Messages.showTransferErrors(selector.getPane(), allTransfers);
        selector.setAutoSelectionEnabled(false);

        // The form factory calls createForm(false) by reflection through its method name, so
        // renaming createForm or changing its parameters breaks creation at run time, not at
        // compile time.
        Factory formFactory = Dynamic.factory(new MethodInvocation(this, "createForm"),
            new Object[] { Boolean.FALSE });
        Action deleteAction = ActionBuilder.action_delete_selected(selector, environment(), actionLocale());
        Action createAction = ActionBuilder.action_create_form(selector, type(), environment(), formFactory,
            new OmeaObjectSetup() {
                public void performAction(OmeaObject object) throws OmeaException {
                    // The user is read when the new object is set up, not when the pane was built,
                    // so it follows the current selection.
                    object.setReference("user", userSelector.getSelectedItem());
                }
            }, actionLocale());
        // Creation is enabled only while a user is selected, which keeps the setup above from
        // storing an empty user.
        ActionBuilder.enableWhenItemSelected(userSelector, createAction);
        top.add(Swing.toolBar(false, createAction, deleteAction), BorderLayout.WEST);
        return selector;
    }

    /**
     * Only creation is supported: with assertions enabled, passing true fails here. systemId is
     * offered as a choice from DesignerRoles.ALL, is required, and is limited to 20 characters.
     */
    public Form createForm(boolean edition) {
        assert !edition;
        StandardForm form = new StandardForm(new FlowFormLayout());
        form.addStringField("systemId", lang("name"), DataModels.createListModel(DesignerRoles.ALL),
            null, 2);
        form.addFieldValidator("systemId", FieldValidators.notNull());
        form.addFieldValidator("systemId", FieldValidators.maxChars(20));
        return form;
    }

    public Selector<OmeaObjectId> createSelectionPane(Selector<OmeaObjectId> userSelector) {
        return createFilteredListSelector(userSelector);
    }

    private ActionLocale actionLocale = null;

    /**
     * The locale object is built on first use and reused by both the create and delete actions.
     */
    private ActionLocale actionLocale() {
        if(actionLocale == null) {
            actionLocale = new DefaultActionLocale(type());
        }
        return actionLocale;
    }
}
