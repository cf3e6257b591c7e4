// Stand-in for the jPALIO server: version control of objects' sources: which designers edit an object
// (each connection marks the objects it has changed and not saved) and who saved it last. Every change
// pushes the whole state of the instance on the channel palio.version-control.
package palio.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.torn.jpalio.portal.versionControl.ObjectEditionState;

class VersionControlService implements StandInServer.Service {

	static final String NAME = "palio.version-control";

	private final StandInServer server;
	private final Map<StandInServer.Connection, Set<Long>> edited = new HashMap<StandInServer.Connection, Set<Long>>();
	private final Map<String, Map<Long, String>> savers = new HashMap<String, Map<Long, String>>();

	VersionControlService(StandInServer server) {
		this.server = server;
	}

	@SuppressWarnings("unchecked")
	public Object handle(StandInServer.Connection connection, Object message) {
		Object[] request = (Object[]) message;
		if ("GET_STATUS".equals(request[0]))
			return status(connection.instance);
		if ("MARK_EDITED".equals(request[0])) {
			synchronized (this) {
				edited.put(connection, (Set<Long>) request[1]);
			}
			changed(connection.instance);
			return StandInServer.CONFIRMATION;
		}
		throw new IllegalArgumentException("unknown request " + request[0]);
	}

	/** An object's source was saved by the connection's designer. */
	void saved(StandInServer.Connection connection, Long object) {
		synchronized (this) {
			savers.computeIfAbsent(connection.instance, i -> new HashMap<Long, String>()).put(object, connection.login);
		}
		changed(connection.instance);
	}

	/** The connection went away, and its marks with it. */
	void closed(StandInServer.Connection connection) {
		boolean had;
		synchronized (this) {
			had = edited.remove(connection) != null;
		}
		if (had)
			changed(connection.instance);
	}

	private void changed(String instance) {
		server.publish(instance, NAME, status(instance), null);
	}

	private synchronized HashMap<Long, ObjectEditionState> status(String instance) {
		Map<Long, List<String>> editors = new HashMap<Long, List<String>>();
		for (Map.Entry<StandInServer.Connection, Set<Long>> marks : edited.entrySet())
			if (instance.equals(marks.getKey().instance))
				for (Long object : marks.getValue())
					editors.computeIfAbsent(object, o -> new ArrayList<String>()).add(marks.getKey().login);
		Map<Long, String> saved = savers.getOrDefault(instance, new HashMap<Long, String>());
		HashMap<Long, ObjectEditionState> status = new HashMap<Long, ObjectEditionState>();
		for (Long object : union(editors.keySet(), saved.keySet()))
			status.put(object, new ObjectEditionState(editors.getOrDefault(object, new ArrayList<String>()), saved.get(object)));
		return status;
	}

	private static Collection<Long> union(Collection<Long> a, Collection<Long> b) {
		List<Long> all = new ArrayList<Long>(a);
		for (Long object : b)
			if (!all.contains(object))
				all.add(object);
		return all;
	}
}
