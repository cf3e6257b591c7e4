// Stand-in for the torn framework: a collection that holds its items weakly, in a backing collection.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WeakCollection {

	private final Collection<WeakReference<Object>> items;

	@SuppressWarnings("unchecked")
	public WeakCollection(Collection backing) {
		items = backing;
	}

	public void add(Object item) {
		items.add(new WeakReference<Object>(item));
	}

	/** The items still held. */
	public Iterator iterator() {
		List<Object> held = new ArrayList<Object>();
		for (Iterator<WeakReference<Object>> i = items.iterator(); i.hasNext();) {
			Object item = i.next().get();
			if (item == null)
				i.remove();
			else
				held.add(item);
		}
		return held.iterator();
	}
}
