// Stand-in for the palio application framework: the common actions over selectors: generic ones, create
// and delete by functions, and create, edit and delete of an environment's objects through forms.
package palio.application.util;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

import palio.application.gui.StandardFormFrame;
import palio.application.session.OmeaEnvironment;

import torn.dynamic.Factory;
import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.sets.AbstractSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.ResourceManager;
import torn.util.VetoException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ActionBuilder {

	/** An action that calls the function. */
	public static Action action_generic(String name, String icon, final Function function) {
		return action(name, icon, () -> function.invoke());
	}

	/** An action that calls the function with the selected item, when there is one. */
	public static Action action_generic(String name, String icon, final Selector selector, final Function function) {
		return action(name, icon, () -> {
			Object item = selector.getSelectedItem();
			if (item != null)
				function.invoke(item);
		});
	}

	/** An action that creates an item with the function and selects it. */
	public static Action action_create(final Selector selector, final Function create, ActionLocale locale) {
		return action(locale.creation(), "cool/plus.gif", () -> {
			Object created = create.invoke();
			if (created != null && selector != null)
				select(selector, created);
		});
	}

	/** An action that hands the selected items to the function. */
	public static Action action_delete(final Selector selector, final Function delete, ActionLocale locale) {
		return action(locale.deletion(), "cool/minus.gif", () -> {
			Collection selected = selector.getSelectedItems();
			if (!selected.isEmpty())
				delete.invoke(selected);
		});
	}

	/** An action that shows the window the factory makes. */
	public static Action action_create_frame(Selector selector, final Factory frame, ActionLocale locale) {
		return action(locale.creation(), "cool/plus.gif", () -> ((java.awt.Window) frame.createObject()).setVisible(true));
	}

	/** An action that deletes the selected objects, once the user agrees. */
	public static Action action_delete_selected(final Selector selector, final OmeaEnvironment environment, final ActionLocale locale) {
		Action action = action(locale.deletion(), "cool/minus.gif", () -> {
			Collection<OmeaObjectId> selected = selector.getSelectedItems();
			if (selected.isEmpty() || !Messages.confirm(selector.getPane(), CommonsLanguage.getText("delete.confirm", selected.size())))
				return;
			BOLikeContext context = environment.sharedLocalContext();
			try {
				for (OmeaObjectId id : selected)
					context.getEditable(id).makeTransitory();
				context.commitChanges();
			} catch (OmeaException e) {
				context.cancelChanges();
				Messages.showErrorMessage(e);
			}
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	public static Action action_create_form(Selector selector, String type, OmeaEnvironment environment, Factory form, ActionLocale locale) {
		return action_create_form(selector, type, environment, form, null, null, locale);
	}

	public static Action action_create_form(Selector selector, String type, OmeaEnvironment environment, Factory form, OmeaObjectSetup setup, ActionLocale locale) {
		return action_create_form(selector, type, environment, form, setup, null, locale);
	}

	/**
	 * An action that shows a new form, filled by the form setup; the selected item is the new object's
	 * "parent" when the form has such a field. OK makes an object of the type from the form, completes it
	 * with the object setup, commits it and selects it.
	 */
	public static Action action_create_form(final Selector selector, final String type, final OmeaEnvironment environment, final Factory form,
			final OmeaObjectSetup setup, final FormSetup formSetup, final ActionLocale locale) {
		return action(locale.creation(), "cool/plus.gif", () -> {
			final Form shown = (Form) form.createObject();
			if (shown.getFields().contains("parent") && selector != null)
				shown.setField("parent", selector.getSelectedItem());
			try {
				if (formSetup != null)
					formSetup.setupForm(shown);
			} catch (OmeaException e) {
				Messages.showErrorMessage(e);
				return;
			}
			new FormFrame(locale.creation(), shown, selector) {
				protected boolean performAction() {
					BOLikeContext context = environment.sharedLocalContext();
					try {
						OmeaObject object = context.newTransitoryObject(Queries.all(environment.pool(type)));
						object.makePermanent();
						DataTransfer.exportDataToObject(object, shown);
						if (setup != null)
							setup.performAction(object);
						context.commitChanges();
						select(selector, object.getId());
						return true;
					} catch (OmeaException e) {
						context.cancelChanges();
						Messages.showErrorMessage(e);
						return false;
					}
				}
			}.setVisible(true);
		});
	}

	/** An action that shows the selected object in a new form; OK saves the form into it. */
	public static Action action_edit_form(final Selector selector, String type, final OmeaEnvironment environment, final Factory form, ActionLocale locale) {
		Action action = action(locale.edition(), "cool/edit.gif", () -> {
			final OmeaObjectId id = (OmeaObjectId) selector.getSelectedItem();
			if (id == null)
				return;
			final Form shown = (Form) form.createObject();
			final BOLikeContext context = environment.sharedLocalContext();
			try {
				DataTransfer.importDataFromObject(context.get(id), shown);
			} catch (OmeaException e) {
				Messages.showErrorMessage(e);
				return;
			}
			new FormFrame(locale.edition(), shown, selector) {
				protected boolean performAction() {
					try {
						DataTransfer.exportDataToObject(context.getEditable(id), shown);
						context.commitChanges();
						return true;
					} catch (OmeaException e) {
						context.cancelChanges();
						Messages.showErrorMessage(e);
						return false;
					}
				}
			}.setVisible(true);
		});
		enableWhenItemSelected(selector, action);
		return action;
	}

	/** An action that computes the set anew. */
	public static Action defaultRefreshAction(final ObjectSetModel set) {
		return action(CommonsLanguage.getText("generics.refresh"), "cool/refresh.gif", () -> {
			if (set instanceof AbstractSetModel)
				((AbstractSetModel) set).refresh();
		});
	}

	/** The action is enabled while the selector has a selected item. */
	public static void enableWhenItemSelected(final Selector selector, final Action action) {
		action.setEnabled(selector.getSelectedItem() != null);
		selector.addObjectSelectionListener(new SelectedObjectListener() {
			public void selectedObjectChanged(Object previous, Object next) {
				action.setEnabled(next != null);
			}
		});
	}

	/** The object as a user knows it: its code or name, and its id. */
	public static String getGenericRepresentation(torn.omea.framework.core.OmeaContext context, OmeaObjectId id) throws OmeaException {
		OmeaObject object = context.get(id);
		Object code = object.getAttribute("code"), name = object.getAttribute("name");
		return (code != null ? code : name != null ? name : "") + " (ID: " + id.getKey() + ")";
	}

	private static void select(Selector selector, Object item) {
		try {
			selector.setSelectedItem(item);
		} catch (VetoException e) {
			Messages.showErrorMessage(e);
		}
	}

	private static Action action(String name, String icon, final Runnable body) {
		Action action = new AbstractAction(name, ResourceManager.getIcon(icon)) {
			public void actionPerformed(ActionEvent e) {
				body.run();
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, name);
		return action;
	}

	/** The modal window of a form action, over the selector. */
	private static abstract class FormFrame extends StandardFormFrame {
		private final Form form;

		FormFrame(String title, Form form, Selector selector) {
			super(title, 75);
			this.form = form;
			setModal(true);
			setupFrame();
			pack();
			setLocationRelativeTo(selector == null ? null : selector.getPane());
		}

		protected Form createForm() {
			return form;
		}
	}
}
