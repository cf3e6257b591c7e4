// Stand-in for the palio application framework: the common actions over selectors.
package palio.application.util;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class ActionBuilder {

	/** An action that calls the function. */
	public static Action action_generic(String name, String icon, final Function function) {
		return action(name, icon, () -> function.invoke());
	}

	/** An action that calls the function with the selected item, when there is one. */
	@SuppressWarnings("rawtypes")
	public static Action action_generic(String name, String icon, final Selector selector, final Function function) {
		return action(name, icon, () -> {
			Object item = selector.getSelectedItem();
			if (item != null)
				function.invoke(item);
		});
	}

	/** An action that creates an item with the function and selects it. */
	@SuppressWarnings("rawtypes")
	public static Action action_create(final Selector selector, final Function create, ActionLocale locale) {
		return action(locale.creation(), "cool/plus.gif", () -> {
			Object created = create.invoke();
			if (created != null && selector != null)
				select(selector, created);
		});
	}

	/** An action that hands the selected items to the function. */
	@SuppressWarnings("rawtypes")
	public static Action action_delete(final Selector selector, final Function delete, ActionLocale locale) {
		return action(locale.deletion(), "cool/minus.gif", () -> {
			Collection selected = selector.getSelectedItems();
			if (!selected.isEmpty())
				delete.invoke(selected);
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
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
}
