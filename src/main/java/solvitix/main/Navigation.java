package solvitix.main;

import solvitix.project.Session;

import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Going to an element of the portal in the module that shows it.
 */
public class Navigation {

	//===============================================================================================

	/**
	 * Shows the element in the session's module for its pool: pages in the pages module.
	 *
	 * @param session the session.
	 * @param id the element.
	 */
	public static void showItem (Session session, OmeaObjectId id) {
		String module = "pages".equals(id.getPool().getId()) ? "PAGE_MANAGER" : null;
		if (module != null && ModuleManager.getModules().containsKey(module))
			((Navigable) ModuleManager.openModule(session, module)).showItem(id);
	}
}
