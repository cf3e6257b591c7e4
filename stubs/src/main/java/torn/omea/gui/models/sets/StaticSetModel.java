// Stand-in for the torn framework: a set filled by hand, with the state of the transfer that fills it.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import torn.omea.gui.ObjectSpace;

public class StaticSetModel<T> extends AbstractSetModel<T> {

	private final List<T> objects = new ArrayList<T>();

	public StaticSetModel(ObjectSpace space) {
		this(space, Collections.<T>emptyList());
	}

	public StaticSetModel(ObjectSpace space, Collection<T> objects) {
		this.objects.addAll(objects);
	}

	protected synchronized Collection<T> compute() {
		return new ArrayList<T>(objects);
	}

	public void addObject(T object) {
		synchronized (this) {
			objects.add(object);
		}
		refresh();
	}

	public void removeObject(T object) {
		synchronized (this) {
			objects.remove(object);
		}
		refresh();
	}

	public void setEmptyContent() {
		synchronized (this) {
			objects.clear();
		}
		refresh();
	}
}
