// Stand-in for the torn omea framework: the context of a server's data service. It loads a pool the first
// time it is used and keeps it current with what the server pushes after every commit; queries run on that
// copy. Its requests: {"LOAD", pool} gives the pool's records by key, {"NEW_KEY", pool} a key for a new object,
// {"COMMIT", changes} applies {"CREATE"|"UPDATE"|"DELETE", pool, key, values} changes and gives the notice,
// which every other client gets pushed: {records changed by pool and key, keys deleted by pool}.
package torn.omea.framework.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.std.Pools;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.NotificationConsumer;

public class ServerContext implements OmeaContext {

	private final Client client;
	private final String service;
	private final Map<String, Map<Object, Map<String, Object>>> pools = new HashMap<String, Map<Object, Map<String, Object>>>();
	private final List<ContextListener> listeners = new CopyOnWriteArrayList<ContextListener>();
	/** Objects deleted by the notice being told: still readable by id while listeners catch up. */
	private final Map<OmeaObjectId, Map<String, Object>> departed = new HashMap<OmeaObjectId, Map<String, Object>>();

	public ServerContext(Client client, String service) throws OmeaException {
		this.client = client;
		this.service = service;
		client.subscribe(service, new NotificationConsumer() {
			public void subscriptionStarted() {
			}
			public void subscriptionStoped() {
			}
			public void consumeNotification(Object notice) {
				apply((Object[]) notice);
			}
		});
	}

	public Object call(Object[] request) throws OmeaException {
		Call call = client.newCall(service);
		try {
			call.say(request);
			return call.listenTo();
		} finally {
			client.finishCall(call);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<Object, Map<String, Object>> records(OmeaPool pool) throws OmeaException {
		Map<Object, Map<String, Object>> records = pools.get(pool.getId());
		if (records == null)
			pools.put(pool.getId(), records = (Map<Object, Map<String, Object>>) call(new Object[] { "LOAD", pool.getId() }));
		return records;
	}

	public OmeaObject get(OmeaObjectId id) throws OmeaException {
		return get(id, true);
	}

	public synchronized OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
		Map<String, Object> record = records(id.getPool()).get(id.getKey());
		if (record == null)
			record = departed.get(id);
		if (record == null && mustExist)
			throw new OmeaObjectDoesNotExistException("there is no object " + id);
		return record == null ? null : new DataObject(id, record, null, true);
	}

	public synchronized Collection<OmeaObjectId> list(OmeaPool pool) throws OmeaException {
		List<OmeaObjectId> ids = new ArrayList<OmeaObjectId>();
		for (Object key : records(pool).keySet())
			ids.add(pool.getObjectId(key));
		return ids;
	}

	public void selectLater(final Query query, final QueryMonitor monitor) {
		Thread thread = new Thread("query " + query.getPool().getId()) {
			public void run() {
				try {
					QueryResult result = select(query);
					while (result.hasNext())
						monitor.performObject(result.next());
					monitor.queryCompleted();
				} catch (OmeaException e) {
					monitor.queryError(e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public Object newKey(OmeaPool pool) throws OmeaException {
		return call(new Object[] { "NEW_KEY", pool.getId() });
	}

	/** Sends the changes; the server's notice is in this context when it returns. */
	public void commit(List<Object[]> changes) throws OmeaException {
		apply((Object[]) call(new Object[] { "COMMIT", changes }));
	}

	@SuppressWarnings("unchecked")
	private void apply(Object[] notice) {
		List<OmeaObjectId> changed = new ArrayList<OmeaObjectId>(), deleted = new ArrayList<OmeaObjectId>();
		synchronized (this) {
			for (Map.Entry<String, Map<Object, Map<String, Object>>> pool : ((Map<String, Map<Object, Map<String, Object>>>) notice[0]).entrySet())
				for (Map.Entry<Object, Map<String, Object>> record : pool.getValue().entrySet()) {
					if (pools.containsKey(pool.getKey()))
						pools.get(pool.getKey()).put(record.getKey(), record.getValue());
					changed.add(Pools.get(pool.getKey()).getObjectId(record.getKey()));
				}
			for (Map.Entry<String, Collection<Object>> pool : ((Map<String, Collection<Object>>) notice[1]).entrySet())
				for (Object key : pool.getValue()) {
					Map<String, Object> record = pools.containsKey(pool.getKey()) ? pools.get(pool.getKey()).remove(key) : null;
					deleted.add(Pools.get(pool.getKey()).getObjectId(key));
					if (record != null)
						departed.put(deleted.get(deleted.size() - 1), record);
				}
		}
		final TransactionNotice transaction = new TransactionNotice(changed, deleted);
		Runnable tell = () -> {
			try {
				for (ContextListener listener : listeners)
					listener.transactionCommited(transaction);
			} finally {
				synchronized (this) {
					departed.keySet().removeAll(deleted);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			tell.run();
		else
			SwingUtilities.invokeLater(tell);
	}

	public void addContextListener(ContextListener listener) {
		listeners.add(listener);
	}

	public void removeContextListener(ContextListener listener) {
		listeners.remove(listener);
	}
}
