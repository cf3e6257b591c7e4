// Stand-in for the jPALIO server: the data of one portal instance, in memory. Each pool maps a key to a
// record of attribute and reference values (a reference holds the referenced key). Designers' passwords
// are kept apart from the records.
package palio.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Store {

	static final String USERS = "designer-users";
	static final String ROLES = "designer-roles";
	static final String HISTORY = "designer-history";

	final String instance;
	private final Map<String, TreeMap<Object, Map<String, Object>>> pools = new HashMap<String, TreeMap<Object, Map<String, Object>>>();
	private final Map<String, Long> sequences = new HashMap<String, Long>();
	private final Map<String, String> passwords = new HashMap<String, String>();

	Store(String instance) {
		this.instance = instance;
		Long designer = createUser("designer", "designer");
		Map<String, Object> role = new HashMap<String, Object>();
		role.put("systemId", "designer");
		role.put("user", designer);
		pool(ROLES).put(newKey(ROLES), role);
		String[][] objectTypes = { { "1", "jPALIO" }, { "11", "jPALIO static" }, { "101", "Groovy" }, { "102", "Groovy" },
			{ "110", "Groovy JPA" }, { "201", "static" } };
		for (String[] objectType : objectTypes) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("name", objectType[1]);
			pool("object-types").put(Long.valueOf(objectType[0]), record);
		}
		for (String mimeType : new String[] { "text/html", "text/plain", "text/css", "text/javascript", "text/xml", "application/json" }) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("name", mimeType);
			pool("mime-types").put(newKey("mime-types"), record);
		}
	}

	synchronized TreeMap<Object, Map<String, Object>> pool(String pool) {
		TreeMap<Object, Map<String, Object>> records = pools.get(pool);
		if (records == null)
			pools.put(pool, records = new TreeMap<Object, Map<String, Object>>());
		return records;
	}

	/** A key above every key the pool has had. */
	synchronized Long newKey(String pool) {
		long key = sequences.containsKey(pool) ? sequences.get(pool) : 0L;
		for (Object used : pool(pool).keySet())
			if (used instanceof Long)
				key = Math.max(key, (Long) used);
		sequences.put(pool, key + 1);
		return key + 1;
	}

	/** The key of the user with the login, or null. */
	synchronized Long userKey(String login) {
		for (Map.Entry<Object, Map<String, Object>> user : pool(USERS).entrySet())
			if (login.equals(user.getValue().get("login")))
				return (Long) user.getKey();
		return null;
	}

	/** The seeded designer. */
	private Long createUser(String login, String password) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("login", login);
		user.put("createDate", new Date());
		user.put("locked", Boolean.FALSE);
		Long key = newKey(USERS);
		pool(USERS).put(key, user);
		passwords.put(login, password);
		return key;
	}

	/** An empty password is none. */
	synchronized void setPassword(String login, String password) {
		passwords.put(login, password == null ? "" : password);
	}

	/** The roles of the designer, when the login and password are right and the designer is not locked. */
	synchronized String[] logon(String login, String password) {
		Long key = userKey(login);
		if (key == null || !password.equals(passwords.get(login)) || Boolean.TRUE.equals(pool(USERS).get(key).get("locked")))
			throw new SecurityException("Wrong login or password");
		List<String> roles = new ArrayList<String>();
		for (Map<String, Object> role : pool(ROLES).values())
			if (key.equals(role.get("user")))
				roles.add((String) role.get("systemId"));
		return roles.toArray(new String[0]);
	}
}
