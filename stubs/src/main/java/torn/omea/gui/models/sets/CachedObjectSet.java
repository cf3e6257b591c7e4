// Stand-in for the torn framework: a copy of a set kept in step with it, that tells which objects came and went.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CachedObjectSet<T> extends AbstractSetModel<T> {

	private final ObjectSetModel<T> source;
	private final List<ObjectSetListener> listeners = new CopyOnWriteArrayList<ObjectSetListener>();
	private Set<T> known = new HashSet<T>();

	public CachedObjectSet(ObjectSetModel<T> source) {
		this.source = source;
		source.addObjectSetListener(refresher());
		refresh();
	}

	protected Collection<T> compute() {
		return source.getObjects();
	}

	public void addObjectSetListener(ObjectSetListener listener) {
		super.addObjectSetListener(listener);
		listeners.add(listener);
	}

	public void refresh() {
		getObjects();
		super.refresh();
		Set<T> now = new HashSet<T>(getObjects()), before;
		synchronized (this) {
			before = known;
			known = now;
		}
		for (ObjectSetListener listener : listeners) {
			for (T object : now)
				if (!before.contains(object))
					listener.objectInserted(object);
			for (T object : before)
				if (!now.contains(object))
					listener.objectRemoved(object);
		}
	}
}
