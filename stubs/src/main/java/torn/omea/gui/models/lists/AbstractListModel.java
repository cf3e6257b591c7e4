// Stand-in for the torn framework: a list computed from its sources, computed anew when they change.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectChangesListener;

public abstract class AbstractListModel<T> extends ModelSupport<T> implements ObjectListModel<T> {

	private final List<ObjectListListener> listeners = new CopyOnWriteArrayList<ObjectListListener>();
	private List<T> objects;

	protected abstract List<T> compute();

	private synchronized List<T> objects() {
		if (objects == null)
			objects = new ArrayList<T>(compute());
		return objects;
	}

	/** Computes the list anew and tells the listeners. */
	public void refresh() {
		synchronized (this) {
			objects = new ArrayList<T>(compute());
		}
		for (ObjectListListener listener : listeners)
			listener.listChanged();
	}

	public synchronized int getObjectCount() {
		return objects().size();
	}

	public synchronized T getObject(int index) {
		return objects().get(index);
	}

	public void addObjectListListener(ObjectListListener listener) {
		listeners.add(listener);
	}

	public void removeObjectListListener(ObjectListListener listener) {
		listeners.remove(listener);
	}

	/** A listener that refreshes this list when what it shows changes. */
	protected ObjectChangesListener<Object> refresher() {
		return ObjectChangesListener.onAnyChange(this::refresh);
	}
}
