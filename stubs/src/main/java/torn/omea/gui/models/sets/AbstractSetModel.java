// Stand-in for the torn framework: a set computed from its sources, computed anew when they change.
// It tells its listeners only when its content differs.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectTransferState;

public abstract class AbstractSetModel<T> extends ModelSupport<T> implements ObjectSetModel<T> {

	private final List<ObjectSetListener> listeners = new CopyOnWriteArrayList<ObjectSetListener>();
	private Set<T> content;
	private Throwable error;

	/** The content as the sources give it now. */
	protected abstract Collection<T> compute() throws Exception;

	private synchronized Set<T> content() {
		if (content == null)
			content = read();
		return content;
	}

	private Set<T> read() {
		try {
			error = null;
			return new LinkedHashSet<T>(compute());
		} catch (Exception e) {
			error = e;
			return new LinkedHashSet<T>();
		}
	}

	/** Computes the content anew and tells the listeners when it changed. */
	public void refresh() {
		synchronized (this) {
			if (content == null)
				return;
			Set<T> now = read();
			if (now.equals(content))
				return;
			content = now;
		}
		for (ObjectSetListener listener : listeners)
			listener.contentChanged();
	}

	public synchronized Collection<T> getObjects() {
		return new LinkedHashSet<T>(content());
	}

	public synchronized boolean contains(Object object) {
		return content().contains(object);
	}

	public synchronized int getObjectCount() {
		return content().size();
	}

	public ObjectTransferState getObjectTransferState() {
		return error == null ? ObjectTransferState.READY : ObjectTransferState.FAILED;
	}

	public Throwable getTransferError() {
		return error;
	}

	public void addObjectSetListener(ObjectSetListener listener) {
		listeners.add(listener);
	}

	public void removeObjectSetListener(ObjectSetListener listener) {
		listeners.remove(listener);
	}

	/** A listener that refreshes this set when a source set changes. */
	protected ObjectSetListener refresher() {
		return this::refresh;
	}
}
