/*
 * Defines the "tasks" Palio type: how tasks are shown, listed, edited and controlled on the
 * scheduler. The selection pane is a name-sorted table whose task set is re-filtered each time
 * another selector picks a group. In writable mode the pane also gets create, delete, edit,
 * view-state and stop actions, and the last two query the "palio.scheduler" service over the
 * session connection. The editor and the create/edit dialogs both take their form from createForm.
 * In that form, priority and period are stored in hidden slots and mirrored into visible fields by
 * listeners that use flags so the two sides do not keep updating each other.
 */
package solvitix.modules.tasks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigInteger;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import solvitix.gui.GenericComponents;
import solvitix.gui.UIModelElement;
import solvitix.main.MainFrame;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.editors.Editors;
import palio.application.gui.CommonTable;
import palio.application.gui.FormUtils;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;
import palio.application.util.OmeaObjectSetup;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.DataModels;
import torn.gui.ExtendedAction;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.util.NumberRange;
import torn.util.Property;
import torn.util.ResourceManager;

public class Tasks extends PalioType {

	/****************************************************************************
	 ** Konstruktor
	 ****************************************************************************/

	public Tasks(PalioEnvironment op_env) {
		super(op_env, "tasks");
	}

	/****************************************************************************
	 ** Implementacja metod z PalioType
	 ****************************************************************************/

	@Override
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean forTree) {
		// forTree is not used, so trees and lists get the same icon, a title from "name" and a
		// hint from "description".
		MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
		content.setIcon(PalioEnvironment.icon_task);
		content.setTitle(attribute("name", String.class));
		content.setHint(attribute("description", String.class));
		return content;
	}

	/** Tworzy model zadan ograniczony do grupy wybranej w selektorze.
	 */
	private OmeaObjectSetModel createFilteredModel(final Selector<OmeaObjectId> ids) {
		// The set starts empty and only gets a filter when the group selector reports a selection
		// change, so nothing is listed before the first change.
		final QuerySetModel model = environment().createEmptySet(pool());
		ids.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
			@Override
			public void selectedObjectChanged(OmeaObjectId old_id, OmeaObjectId new_id) {
				// With no group selected, the set shows the tasks whose "group" reference is null,
				// not every task.
				model.setFilter(new_id != null ? Queries.refAccess(pool(), "group", new_id) : Queries.accessNull(pool(), "group"));
			}
		});
		return model;
	}

	/** Tworzy komponent do selekcji obiektow dziedziny.
	 *  Na zachowanie komponentu w trakcie selekcji oraz na dostepne akcje wplywa m.in. parametr READ_ONLY.
	 */
	private Selector<OmeaObjectId> createFilteredSelector(final Selector<OmeaObjectId> groupSelector, boolean read_only) {
		final OmeaObjectSetModel set = createFilteredModel(groupSelector);
		final OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);
		content.addKey("ID", 20, 40, 60, Long.class);
		content.addAttribute(CommonsLanguage.getText("generics.name"), "name", String.class);
		// Rows are kept sorted ascending by the task name attribute, not by the ID column.
		final ObjectListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(set, attribute("name"), Comparators.default_ascending);
		final CommonTable jTable = new CommonTable(SwingModels.createTable(list, content));
		// The combined transfer model is used twice: by the border around the scroll pane, and for
		// error reporting on the selector's pane below.
		final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[]{list, content});
		JLabel header = new JLabel(lang("title"));
		header.setHorizontalAlignment(SwingConstants.CENTER);
		Object[] refreshActions = {ActionBuilder.defaultRefreshAction(set)};
		JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false, refreshActions));
		top.setPreferredSize(new Dimension(26, 26));
		final TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(jTable,
				Swing.borderVertical(2, top, new ObjectTransferBorder(new JScrollPane(jTable), allTransfers), null), list, set);
		if (!read_only) {
			// The element history popup is only installed for writable panes.
			selector.setPopupHandler(GenericComponents.createShowElementHistoryPopupHandler(environment().getSession(), selector));
		}
		Messages.showTransferErrors(selector.getPane(), allTransfers);
		selector.setAutoSelectionEnabled(false);

		// The factory calls createForm by name with multi_edition false, so createForm must stay
		// public with two boolean parameters. The create and edit dialogs therefore have no group
		// field, and the group is set by the setup below instead.
		final Factory form_factory = Dynamic.factory(new MethodInvocation(this, "createForm"), new Object[]{Boolean.FALSE, read_only});
		if (!read_only) {
			Action action_delete = ActionBuilder.action_delete_selected(selector, environment(), actionLocale());
			Action action_create = ActionBuilder.action_create_form(selector, type(), environment(), form_factory,
					new OmeaObjectSetup() {
						@Override
						public void performAction(OmeaObject object) throws OmeaException {
							// A new task takes whatever group groupSelector holds when it is
							// created, which keeps it visible under the current filter.
							object.setReference("group", groupSelector.getSelectedItem());
						}
					}, actionLocale());
			Action action_edit = ActionBuilder.action_edit_form(selector, type(), environment(), form_factory, actionLocale());

			/**
			 * Podglad stanu wybranego zadania.
			 */
			class ViewStateAction extends ExtendedAction {
				public ViewStateAction() {
					super(Language.getText("tasks.view-state"),
							new Property(Action.SHORT_DESCRIPTION, Language.getText("tasks.view-state-description")),
							new Property("MenuItemIcon", ResourceManager.getIcon("cool/snapshot.gif")),
							new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/snapshot.gif"))
					);
					// The action is enabled only while a task row is selected.
					ActionBuilder.enableWhenItemSelected(selector, this);
				}

				public void actionPerformed(ActionEvent event) {
					try {
						Object item = selector.getSelectedItem();
						if(item == null) return;
						// The selected id must be a SimplePool.Id whose key is the Long task ID
						// that the scheduler expects.
						Long ID = (Long) ((SimplePool.Id) item).getKey();
						// The scheduler replies with either a Throwable, or null when the task is
						// idle, or an Object[] holding a Thread.State at index 0 and a
						// StackTraceElement[] at index 1.
						Object result = CallCases.query(environment().getSession().getConnection(), "palio.scheduler", new Object[]{"GET_STATE", ID}).call();
						if(result instanceof Throwable){
							// The remote Throwable is wrapped so the catch below shows it like any
							// other OmeaException.
							throw new OmeaException((Throwable) result);
						}
						Thread.State state = (result == null) ? null : (Thread.State)((Object[]) result)[0];
						StackTraceElement[] stackTrace = (result == null) ? null : (StackTraceElement[])((Object[]) result)[1];

						// A null state covers both a null reply and a reply whose first element is
						// null, and both give the idle message instead of the dialog.
						if(state == null){
							Messages.showInfoMessage(selector.getPane(), Language.getText("tasks.idle-state"));
						} else {
							new ViewTaskStateDialog(MainFrame.getFrame(environment().getSession()), ID, state, stackTrace);
						}

					} catch (OmeaException e) {
						Messages.showErrorMessage(e);
					}
				}
			}


			/**
			 * Zatrzymanie wykonywanego obecnie zadania.
			 */
			class StopTaskAction extends ExtendedAction {
				public StopTaskAction() {
					super(Language.getText("tasks.stop-task"),
							new Property(Action.SHORT_DESCRIPTION, Language.getText("tasks.stop-task-description")),
							new Property("MenuItemIcon", ResourceManager.getIcon("small/stop.gif")),
							new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/stop.gif"))
					);
					ActionBuilder.enableWhenItemSelected(selector, this);
				}

				public void actionPerformed(ActionEvent event) {
					try {
						Object item = selector.getSelectedItem();
						if(item == null) return;
						Long ID = (Long) ((SimplePool.Id) item).getKey();
						Object result = CallCases.query(environment().getSession().getConnection(), "palio.scheduler", new Object[]{"STOP", ID}).call();
						if(result instanceof Throwable){
							// The remote Throwable is rethrown as it is, and the catch of
							// Throwable also covers local failures of the call.
							throw (Throwable) result;
						}
						// The confirmation is only checked when assertions are enabled; otherwise
						// any reply that is not a Throwable is accepted silently.
						assert CallParts.CONFIRMATION.equals(result);
					} catch (Throwable e) {
						Messages.showErrorMessage(e);
					}
				}
			}


			Object[] personal_actions = {
					action_create,
					action_delete,
					action_edit,
					new ViewStateAction(),
					new StopTaskAction()
			};
			// Read-only panes never reach this line, so their toolbar only has the refresh action.
			top.add(Swing.toolBar(false, personal_actions), BorderLayout.WEST);

		}
		return selector;
	}

	/** Tworzy edytor danych obiektu dziedziny.
	 *  Na zachowanie komponentu w trakcie edycji oraz na dostepne akcje wplywa m.in. parametr READ_ONLY.
	 */
	@Override
	public Editor createEditor(Selector selector, boolean read_only) {
		// The editor's form is built with multi_edition true, so unlike the create and edit
		// dialogs it shows the group choice.
		Editor editor = Editors.createDefaultEntityEditor(environment().sharedLocalContext(), selector,
				Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), environment().sharedLocalContext(),
						createForm(true, read_only)));
		Editors.connectSelectorToEditor(editor, selector);
		return editor;
	}

	/** Tworzy formularz (komponent Form) opisujacy cechy obiektu dziedziny.
	 *  Na zachowanie komponentu w trakcie edycji oraz na dostepne akcje wplywa m.in. parametr READ_ONLY.
	 */
	public Form createForm(boolean multi_edition, boolean read_only) {
		StandardForm form = new StandardForm(new FlowFormLayout());
		FormUtils.addStringField(form, "name", CommonsLanguage.getText("generics.name"), true, 100);
		form.nextLine();
		FormUtils.addTextAreaField(form, "description", CommonsLanguage.getText("generics.description"), false, 1000);
		form.nextLine();
		if (multi_edition) {
				// The group is only editable here when read_only is false; the field is required
				// in both cases.
				environment().taskGroups.addChoiceField(form, "group", Language.getText("tasks.group"), true, read_only);
				form.nextLine();
		}
		// A read-only form shows the object as a plain text field. A writable form offers a choice
		// among the "objects" entries instead.
		if(read_only){
			FormUtils.addStringField(form, "object", Language.getText("tasks.object"), false, 100);
		} else {
			Shared.addChoiceField(environment(), form, "object", Language.getText("tasks.object"), "objects", true);
		}
		form.nextLine();
		form.addBevelSeparator();
		form.addYesNoField("active", Language.getText("tasks.active"));
		form.nextLine();
		form.addTimestampField("startDate", Language.getText("tasks.start-date"), DataFormats.dateFormat);
		form.nextLine();
		// "period" is a hidden slot holding milliseconds, edited through an amount field and a
		// unit field.
		addPeriodFields(form, "period", Language.getText("tasks.period"));
		form.nextLine();
		// "priority" is a hidden Long slot, edited through a combo box.
		addPriorityField(form, "priority", Language.getText("tasks.priority"));
		if (read_only) {
			// Setting the form non-editable here, after all fields exist, covers every field added
			// above.
			form.setEditable(false);
		}
		return form;
	}

	/** Tworzy komponent do selekcji obiektow dziedziny.
	 */
	@Override
	public Selector<OmeaObjectId> createSelectionPane(Selector<OmeaObjectId> groupSelector, boolean read_only) {
		return createFilteredSelector(groupSelector, read_only);
	}

	private ActionLocale actionLocale = null;
	/**
	 * The locale is created on first use and then reused by all the create, delete and edit
	 * actions.
	 */
	private ActionLocale actionLocale() { if (actionLocale == null) actionLocale = new DefaultActionLocale(type()); return actionLocale; }

	// -- helper methods

	private static void addPriorityField(StandardForm form, final String slot, String title) {
		// The array index equals the priority, so 1 to 9 sit at indexes 1 to 9 and index 0 is the
		// default entry, whose element is null.
		final UIModelElement<Long>[] supportedPriorities = new UIModelElement[]{
			new UIModelElement<Long>(null, Language.getText("tasks.default-priority")),
			new UIModelElement<Long>(1L, "1"),
			new UIModelElement<Long>(2L, "2"),
			new UIModelElement<Long>(3L, "3"),
			new UIModelElement<Long>(4L, "4"),
			new UIModelElement<Long>(5L, "5"),
			new UIModelElement<Long>(6L, "6"),
			new UIModelElement<Long>(7L, "7"),
			new UIModelElement<Long>(8L, "8"),
			new UIModelElement<Long>(9L, "9")};
		// The stored value lives in the invisible slot, and the combo box uses a separate
		// "<slot>.choice" id.
		form.addInvisibleField(slot);
		final String slotChoice = slot + ".choice";
		form.addChoiceField(slotChoice, title, DataModels.createComboBoxModel(supportedPriorities));
		form.addFormListener(new FormListener() {
			// Each update writes to the opposite field, which fires dataChanged again. While a
			// flag is set, the listener ignores that echo so the two updates do not bounce back
			// and forth.
			private boolean ignoreVisibleFieldEvents = false;
			private boolean ignoreInvisibleFieldEvents = false;

			@Override
			public void fieldAdded(FormEvent e) {}

			@Override
			public void dataChanged(FormEvent e) {
				Object fieldId = e.getFieldId();
				// ALL_FIELDS arrives when the whole form is loaded, so a loaded value is always
				// copied into the combo box.
				if(fieldId.equals(FormEvent.ALL_FIELDS) || fieldId.equals(slot)){
					if(!ignoreInvisibleFieldEvents) updateVisibleFields();
				} else if(fieldId.equals(slotChoice)){
					if(!ignoreVisibleFieldEvents) updateInvisibleFields();
				}
			}

			private void updateInvisibleFields(){
				ignoreInvisibleFieldEvents = true;
				try {
					UIModelElement<Long> priority = (UIModelElement<Long>) form.getField(slotChoice);
					// Choosing the default entry, or nothing, stores null.
					form.setField(slot, priority != null ? priority.getElement() : null);
				} finally {
					ignoreInvisibleFieldEvents = false;
				}
			}

			private void updateVisibleFields(){
				ignoreVisibleFieldEvents = true;
				try {
					Long value = (Long) form.getField(slot);
					// For example, a stored 7 selects index 7. A stored 0, 12 or null selects the
					// default entry, but the guard flag keeps that from writing null back over the
					// stored 12.
					form.setField(slotChoice, supportedPriorities[(value == null || value.intValue() < 1 || value.intValue() > 9) ? 0 : value.intValue()]);
				} finally {
					ignoreVisibleFieldEvents = false;
				}
			}
		});
	}

	private static void addPeriodFields(StandardForm form, final String slot, String title) {
		// Each unit holds its length in milliseconds, in ascending order: 1, 1000, 60000, 3600000,
		// 86400000, 604800000. All of these fit in an int before the conversion.
		final UIModelElement[] supportedPeriods = new UIModelElement[]{
			new UIModelElement<BigInteger>(new BigInteger("1"), Language.getText("tasks.miliseconds")),
			new UIModelElement<BigInteger>(new BigInteger("1000"), Language.getText("tasks.seconds")),
			new UIModelElement<BigInteger>(new BigInteger(String.valueOf(60 * 1000)), Language.getText("tasks.minutes")),
			new UIModelElement<BigInteger>(new BigInteger(String.valueOf(60 * 60 * 1000)), Language.getText("tasks.hours")),
			new UIModelElement<BigInteger>(new BigInteger(String.valueOf(24 * 60 * 60 * 1000)), Language.getText("tasks.days")),
			new UIModelElement<BigInteger>(new BigInteger(String.valueOf(7 * 24 * 60 * 60 * 1000)), Language.getText("tasks.weeks"))};
		form.addInvisibleField(slot);
		final String slotAmount = slot + ".amount";
		final String slotType = slot + ".type";
		// The amount has a lower bound of 1 and no upper bound.
		form.addNumericField(slotAmount, title, BigInteger.class, new NumberRange(new BigInteger("1"), null), 0);
		form.addChoiceField(slotType, "", DataModels.createComboBoxModel(supportedPeriods));
		form.addFormListener(new FormListener() {
			private boolean ignoreVisibleFieldEvents = false;
			private boolean ignoreInvisibleFieldEvents = false;

			@Override
			public void fieldAdded(FormEvent e) {}

			@Override
			public void dataChanged(FormEvent e) {
				Object fieldId = e.getFieldId();
				if(fieldId.equals(FormEvent.ALL_FIELDS) || fieldId.equals(slot)){
					if(!ignoreInvisibleFieldEvents) updateVisibleFields();
				} else if(fieldId.equals(slotAmount) || fieldId.equals(slotType)){
					if(!ignoreVisibleFieldEvents) updateInvisibleFields();
				}
			}

			private void updateInvisibleFields(){
				ignoreInvisibleFieldEvents = true;
				try {
					// A cleared amount clears the stored period whatever unit is selected.
					BigInteger value = (BigInteger) form.getField(slotAmount);
					if(value == null){
						form.setField(slot, null);
					} else {
						UIModelElement<BigInteger> type = (UIModelElement<BigInteger>) form.getField(slotType);
						// The stored value is amount times unit length, so 3 hours is stored as 3
						// × 3600000 = 10800000.
						form.setField(slot, value.multiply(type.getElement()));
					}
				} finally {
					ignoreInvisibleFieldEvents = false;
				}
			}

			private void updateVisibleFields(){
				ignoreVisibleFieldEvents = true;
				try {
					BigInteger value = (BigInteger) form.getField(slot);
					if(value == null){
						form.setField(slotAmount, null);
						// An empty period shows a blank amount with seconds preselected at index
						// 1.
						form.setField(slotType, supportedPeriods[1]);
					} else {
						// The scan goes from weeks down and takes the largest unit that divides
						// the value exactly. For example, 7200000 is not a multiple of a week or a
						// day but is 2 × 3600000, so it shows as 2 hours, and 90000 shows as 90
						// seconds. A stored 0 shows as 0 weeks. Since 1 divides every value, the
						// loop always returns before the assert.
						for(int i = supportedPeriods.length - 1; i >= 0; --i){
							UIModelElement<BigInteger> type = supportedPeriods[i];
							if(value.mod(type.getElement()).signum() == 0){
								form.setField(slotAmount, value.divide(type.getElement()));
								form.setField(slotType, type);
								return;
							}
						}
						assert false;
					}
				} finally {
					ignoreVisibleFieldEvents = false;
				}
			}
		});
	}

}
