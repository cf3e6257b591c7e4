package solvitix.main;

import javax.swing.JComponent;
import javax.swing.JTextField;

import solvitix.project.Session;

import palio.application.util.Navigable;

import torn.gui.input.InputElement;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Going to an element of the portal in the module that shows it.
 */
public class Navigation {

	//===============================================================================================

	/**
	 * Shows the element in the session's module for its pool: pages in the pages module, tasks in the project module.
	 *
	 * @param session the session.
	 * @param id the element.
	 */
	public static void showItem (Session session, OmeaObjectId id) {
		String pool = id.getPool().getId();
		String module = "pages".equals(pool) ? "PAGE_MANAGER"
			: "objects".equals(pool) || "privs".equals(pool) || "media".equals(pool) ? "OBJECT_MANAGER"
			: "tasks".equals(pool) ? "PROJECT_MANAGER" : null;
		if (module != null && ModuleManager.getModules().containsKey(module))
			((Navigable) ModuleManager.openModule(session, module)).showItem(id);
	}

	/**
	 * Returns an input of one line of text, for InputDialog.
	 */
	public static InputElement createStringInput () {
		final JTextField field = new JTextField(30);
		return new InputElement() {
			public JComponent getComponent () {
				return field;
			}

			public Object getValue () {
				return field.getText();
			}

			public void setValue (Object value) {
				field.setText(value == null ? "" : value.toString());
			}
		};
	}
}
