// Stand-in for the torn framework: a list model over a Java list; adding and removing write through to it.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.ObjectSpace;

public class WrappedListModel<T> extends AbstractListModel<T> {

	private List<T> wrapped;

	public WrappedListModel(ObjectSpace space, List<T> wrapped) {
		this.wrapped = wrapped;
	}

	protected List<T> compute() {
		return new ArrayList<T>(wrapped);
	}

	public void setWrapped(List<T> list) {
		wrapped = list;
		refresh();
	}

	public void addObject(T object) {
		wrapped.add(object);
		refresh();
	}

	public void removeObject(T object) {
		wrapped.remove(object);
		refresh();
	}

	public int getIndex(T object) {
		return wrapped.indexOf(object);
	}
}
