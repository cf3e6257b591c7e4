// Stand-in for the torn omea framework: changes made over a context and sent to the server together.
// Reads see the changes; commit sends them and forgets them, rollback only forgets them. A safepoint
// sends what is pending and goes on, telling an error to the listeners.
package torn.omea.framework.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.DataObject;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.ServerContext;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.queries.Queries;

public class TransactionContext implements EditableContext, DataObject.Owner {

	private final OmeaContext parent;
	private final Map<OmeaObjectId, DataObject> edited = new LinkedHashMap<OmeaObjectId, DataObject>();
	private final List<EditableContextListener> listeners = new CopyOnWriteArrayList<EditableContextListener>();
	private boolean commiting;

	public TransactionContext(OmeaContext parent) {
		this.parent = parent;
	}

	private ServerContext server() {
		OmeaContext context = parent;
		while (context instanceof TransactionContext)
			context = ((TransactionContext) context).parent;
		return (ServerContext) context;
	}

	public OmeaObject get(OmeaObjectId id) throws OmeaException {
		return get(id, true);
	}

	public synchronized OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
		DataObject object = edited.get(id);
		if (object == null)
			return parent.get(id, mustExist);
		if (!object.isPermanent() && mustExist)
			throw new OmeaObjectDoesNotExistException("the object " + id + " is deleted");
		return object.isPermanent() ? object : null;
	}

	public synchronized Collection<OmeaObjectId> list(OmeaPool pool) throws OmeaException {
		Collection<OmeaObjectId> ids = new LinkedHashSet<OmeaObjectId>(parent.list(pool));
		for (DataObject object : edited.values())
			if (object.getPool() == pool || object.getPool().getId().equals(pool.getId())) {
				if (object.isPermanent())
					ids.add(object.getId());
				else
					ids.remove(object.getId());
			}
		return ids;
	}

	public void selectLater(Query query, QueryMonitor monitor) {
		parent.selectLater(query, monitor);
	}

	public synchronized OmeaObject getEditable(OmeaObjectId id) throws OmeaException {
		DataObject object = edited.get(id);
		if (object == null) {
			object = new DataObject(id, ((DataObject) parent.get(id)).getValues(), this, true);
			edited.put(id, object);
			stateChanged();
		}
		return object;
	}

	public synchronized OmeaObject newTransitoryObject(Query where) throws OmeaException {
		OmeaObjectId id = Queries.givenId(where);
		if (id == null)
			id = where.getPool().getObjectId(server().newKey(where.getPool()));
		else if (get(id, false) != null)
			throw new OmeaException("There is a " + id.getPool().getId() + " " + id.getKey() + " already");
		Map<String, Object> values = new HashMap<String, Object>();
		if (id instanceof PairPool.Id) {
			PairPool pool = (PairPool) id.getPool();
			values.put(pool.getLeftSlot(), ((PairPool.Id) id).getLeft().getKey());
			values.put(pool.getRightSlot(), ((PairPool.Id) id).getRight().getKey());
		}
		DataObject object = new DataObject(id, values, this, false);
		edited.put(id, object);
		return object;
	}

	public void objectChanged(DataObject object) {
		for (EditableContextListener listener : listeners)
			listener.objectChanged(this, object.getId());
	}

	public void permanenceChanged(DataObject object, boolean permanent) {
		objectChanged(object);
		stateChanged();
	}

	private void stateChanged() {
		for (EditableContextListener listener : listeners)
			listener.stateChanged(this);
	}

	/** Whether there are changes to commit. */
	public synchronized boolean isModified() {
		return !edited.isEmpty();
	}

	/** Sends the pending changes, which then stand whatever follows; an error goes to the listeners. */
	public void safepoint() {
		try {
			send();
		} catch (OmeaException e) {
			for (EditableContextListener listener : listeners)
				listener.errorOccured(this, e);
		}
	}

	private void send() throws OmeaException {
		List<Object[]> changes = new ArrayList<Object[]>();
		synchronized (this) {
			for (DataObject object : edited.values()) {
				boolean exists = parent.get(object.getId(), false) != null;
				String pool = object.getPool().getId();
				if (object.isPermanent())
					changes.add(new Object[] { exists ? "UPDATE" : "CREATE", pool, object.getId().getKey(), new HashMap<String, Object>(object.getValues()) });
				else if (exists)
					changes.add(new Object[] { "DELETE", pool, object.getId().getKey(), null });
			}
		}
		commiting = true;
		try {
			if (!changes.isEmpty())
				server().commit(changes);
			synchronized (this) {
				edited.clear();
			}
		} finally {
			commiting = false;
		}
	}

	public void commit() throws OmeaException {
		send();
		for (EditableContextListener listener : listeners)
			listener.changesCommited(this);
		stateChanged();
	}

	public void rollback() {
		synchronized (this) {
			edited.clear();
		}
		for (EditableContextListener listener : listeners)
			listener.changesCanceled(this);
		stateChanged();
	}

	public boolean isEditable() {
		return true;
	}

	public boolean isCommiting() {
		return commiting;
	}

	public void addEditableContextListener(EditableContextListener listener) {
		listeners.add(listener);
	}

	public void removeEditableContextListener(EditableContextListener listener) {
		listeners.remove(listener);
	}

	public void addContextListener(ContextListener listener) {
		parent.addContextListener(listener);
	}

	public void removeContextListener(ContextListener listener) {
		parent.removeContextListener(listener);
	}
}
