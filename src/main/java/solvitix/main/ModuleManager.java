package solvitix.main;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import solvitix.modules.DesignerUsersManager;
import solvitix.modules.ConnectorsManager;
import solvitix.modules.ObjectManager;
import solvitix.modules.PageManager;
import solvitix.modules.VersionsManager;
import solvitix.modules.projects.ProjectManager;
import solvitix.modules.schema.SchemaManager;
import solvitix.project.Session;

/**
 * The modules a session's window offers: one instance a module and session, made on demand.
 */
public class ModuleManager {

	private static final Map<String, String> titles = new LinkedHashMap<String, String>();
	private static final Map<String, Function<Session, Module>> factories = new HashMap<String, Function<Session, Module>>();
	private static final Map<Session, Map<String, Module>> opened = new HashMap<Session, Map<String, Module>>();

	static {
		register("OBJECT_MANAGER", "objects.module-title", ObjectManager::new);
		register("PAGE_MANAGER", "pages.module-title", PageManager::new);
		register("DS_USERS_MANAGER", "users.module-title", DesignerUsersManager::new);
		register("CONNECTORS_MANAGER", "connectors.module-title", ConnectorsManager::new);
		register("PROJECT_MANAGER", "projects.module-title", ProjectManager::new);
		register("VERSIONS_MANAGER", "versions.local.module-title", VersionsManager::new);
		register("SCHEMA_MANAGER", "schema.module-title", SchemaManager::new);
	}

	private static void register (String id, String titleKey, Function<Session, Module> factory) {
		titles.put(id, titleKey);
		factories.put(id, factory);
	}

	//===============================================================================================

	/**
	 * Returns the ids of the modules with the keys of their titles, in the order they are offered.
	 */
	public static Map<String, String> getModules () {
		return Collections.unmodifiableMap(titles);
	}

	/**
	 * Shows the module in the session's window, made when the session has none yet.
	 *
	 * @param session the session.
	 * @param id the module's id.
	 * @return the module.
	 */
	public static synchronized Module openModule (Session session, String id) {
		Map<String, Module> modules = opened.computeIfAbsent(session, s -> new HashMap<String, Module>());
		Module module = modules.get(id);
		if (module == null)
			modules.put(id, module = factories.get(id).apply(session));
		((MainFrame) MainFrame.getFrame(session)).showModule(module);
		return module;
	}

	/**
	 * Releases the modules of a session.
	 */
	static synchronized void closeModules (Session session) {
		Map<String, Module> modules = opened.remove(session);
		if (modules != null)
			for (Module module : modules.values())
				module.disposables.disposeAll();
	}
}
