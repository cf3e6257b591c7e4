package palio.server;

/**
 * Stand-in servers for the tests, on a free loopback port.
 */
public class Servers {

	public static StandInServer start(String... instances) throws Exception {
		// Port 0 stands for a free port, so tests read the real one from the server, as Gui.logon
		// does with getPort.
		return new StandInServer(0, instances);
	}

	/** The number of records of a pool of the instance on the server. */
	public static int count(StandInServer server, String instance, String pool) {
		return server.store(instance).pool(pool).size();
	}

	/** Adds a designer with the roles, as the server's designer-user service does. */
	public static void addDesigner(StandInServer server, String instance, String login, String password, String... roles) {
		Store store = server.store(instance);
		// Each role row holds the user's key, so the user record is keyed before its roles are
		// added.
		Long user = store.newKey(Store.USERS);
		java.util.Map<String, Object> record = new java.util.HashMap<String, Object>();
		record.put("login", login);
		store.pool(Store.USERS).put(user, record);
		store.setPassword(login, password);
		for (String role : roles) {
			java.util.Map<String, Object> row = new java.util.HashMap<String, Object>();
			row.put("systemId", role);
			row.put("user", user);
			store.pool(Store.ROLES).put(store.newKey(Store.ROLES), row);
		}
	}
}
