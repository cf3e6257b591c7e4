// Stand-in for the jPALIO server: the data service of the portal's pools (palio.services.designer.PalioMetaData),
// and, without history, of the versioner's.
// LOAD gives a pool's records, NEW_KEY a key, COMMIT applies creates, updates and deletes at once, by the
// portal's rules: a new object gets its "object tags" row (same key) and its tag reference, a deleted one
// loses it; codes are unique among objects and among pages; each change appends a designer-history row
// with the designer and the active patch; a saved source names its saver to the version control. The notice
// of what changed goes back, and to every other client.
package palio.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class DataService implements StandInServer.Service {

	static final String NAME = "palio.designer";

	private final StandInServer server;
	private final String name;
	private final boolean history;

	/** The service of the name; without history its changes append no rows and get their create-date. */
	DataService(StandInServer server, String name, boolean history) {
		this.server = server;
		this.name = name;
		this.history = history;
	}

	@SuppressWarnings("unchecked")
	public Object handle(StandInServer.Connection connection, Object message) {
		Object[] request = (Object[]) message;
		Store store = server.store(connection.instance);
		synchronized (store) {
			if ("LOAD".equals(request[0])) {
				TreeMap<Object, Map<String, Object>> copy = new TreeMap<Object, Map<String, Object>>();
				for (Map.Entry<Object, Map<String, Object>> record : store.pool((String) request[1]).entrySet())
					copy.put(record.getKey(), new HashMap<String, Object>(record.getValue()));
				return copy;
			}
			if ("NEW_KEY".equals(request[0]))
				return store.newKey((String) request[1]);
			if ("COMMIT".equals(request[0]))
				return commit(connection, (List<Object[]>) request[1], connection);
		}
		throw new IllegalArgumentException("unknown request " + request[0]);
	}

	/** Applies the changes for the connection and tells every client but one of them. */
	Object[] commit(StandInServer.Connection connection, List<Object[]> changes, StandInServer.Connection told) {
		Store store = server.store(connection.instance);
		Commit commit = new Commit(store, connection, history);
		Object[] notice;
		synchronized (store) {
			notice = commit.apply(changes);
		}
		for (Object[] change : changes)
			if ("files".equals(change[1]) && "CREATE".equals(change[0]))
				try {
					server.versioner.created(connection, change[2]);
				} catch (RuntimeException e) {
					synchronized (store) {
						commit.undo();
					}
					throw e;
				}
		server.publish(connection.instance, name, notice, told);
		Set<Object> tasks = new HashSet<Object>();
		for (Object[] change : changes)
			if ("tasks".equals(change[1]))
				tasks.add(change[2]);
		server.scheduler.sync(connection.instance, store, tasks);
		for (Object source : commit.saved)
			server.versionControl.saved(connection, (Long) source);
		return notice;
	}

	/** One commit: its changes, and how to undo them when one fails. */
	static class Commit {

		private final Store store;
		private final StandInServer.Connection connection;
		private final Map<String, Map<Object, Map<String, Object>>> changed = new LinkedHashMap<String, Map<Object, Map<String, Object>>>();
		private final Map<String, Set<Object>> deleted = new LinkedHashMap<String, Set<Object>>();
		private final List<Object[]> undo = new ArrayList<Object[]>();
		final List<Object> saved = new ArrayList<Object>();

		private final boolean history;

		Commit(Store store, StandInServer.Connection connection, boolean history) {
			this.store = store;
			this.connection = connection;
			this.history = history;
		}

		@SuppressWarnings("unchecked")
		Object[] apply(List<Object[]> changes) {
			try {
				for (Object[] change : changes)
					apply((String) change[0], (String) change[1], change[2], (Map<String, Object>) change[3]);
			} catch (RuntimeException e) {
				undo();
				throw e;
			}
			return new Object[] { changed, deleted };
		}

		/** Puts back what the commit changed. */
		@SuppressWarnings("unchecked")
		void undo() {
			for (int i = undo.size() - 1; i >= 0; i--)
				if (undo.get(i)[2] == null)
					store.pool((String) undo.get(i)[0]).remove(undo.get(i)[1]);
				else
					store.pool((String) undo.get(i)[0]).put(undo.get(i)[1], (Map<String, Object>) undo.get(i)[2]);
		}

		void apply(String operation, String pool, Object key, Map<String, Object> values) {
			Map<String, Object> old = store.pool(pool).get(key);
			if ("DELETE".equals(operation)) {
				if (old == null)
					throw new IllegalArgumentException("There is no " + pool + " " + key + " to delete");
				remove(pool, key);
				if ("objects".equals(pool))
					remove("object tags", key);
			} else {
				if ("CREATE".equals(operation) == (old != null))
					throw new IllegalArgumentException(old != null ? "There is a " + pool + " " + key + " already" : "There is no " + pool + " " + key + " to change");
				Map<String, Object> record = old == null ? new HashMap<String, Object>() : new HashMap<String, Object>(old);
				record.putAll(values);
				if ("objects".equals(pool) || "pages".equals(pool))
					unique(pool, key, record.get("code"));
				if (!history && old == null)
					record.putIfAbsent("create-date", new Date());
				if ("objects".equals(pool) && old == null) {
					record.put("tag", key);
					Map<String, Object> tag = new HashMap<String, Object>();
					tag.put("content", "");
					put("object tags", key, tag);
				}
				put(pool, key, record);
				if ("object tags".equals(pool) && old != null)
					saved.add(key);
			}
			if (history)
				history(operation, pool, key);
		}

		private void unique(String pool, Object key, Object code) {
			for (Map.Entry<Object, Map<String, Object>> other : store.pool(pool).entrySet())
				if (code != null && code.equals(other.getValue().get("code")) && !other.getKey().equals(key))
					throw new IllegalArgumentException("The code " + code + " is used already");
		}

		void put(String pool, Object key, Map<String, Object> record) {
			undo.add(new Object[] { pool, key, store.pool(pool).get(key) });
			store.pool(pool).put(key, record);
			changed.computeIfAbsent(pool, p -> new LinkedHashMap<Object, Map<String, Object>>()).put(key, new HashMap<String, Object>(record));
		}

		private void remove(String pool, Object key) {
			undo.add(new Object[] { pool, key, store.pool(pool).remove(key) });
			deleted.computeIfAbsent(pool, p -> new LinkedHashSet<Object>()).add(key);
		}

		private void history(String operation, String pool, Object key) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("operationDate", new Date());
			row.put("operationType", "CREATE".equals(operation) ? "INSERT" : operation);
			row.put("objectPool", pool);
			row.put("objectID", String.valueOf(key));
			row.put("user", store.userKey(connection.login));
			row.put("patch", connection.patch);
			put(Store.HISTORY, store.newKey(Store.HISTORY), row);
		}
	}
}
