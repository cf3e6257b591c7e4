// Stand-in for the torn framework: the union of sets, each of which can be hidden.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundSetModel<T> extends AbstractSetModel<T> {

	private final Map<ObjectSetModel<T>, Boolean> members = new LinkedHashMap<ObjectSetModel<T>, Boolean>();

	public CompoundSetModel(boolean unused, ObjectSetModel<T>... sets) {
		for (ObjectSetModel<T> set : sets)
			setModelVisible(set, true);
	}

	/** Shows or hides a member; one not yet a member joins. */
	public void setModelVisible(ObjectSetModel<T> set, boolean visible) {
		synchronized (this) {
			if (!members.containsKey(set))
				set.addObjectSetListener(refresher());
			members.put(set, visible);
		}
		refresh();
	}

	protected synchronized Collection<T> compute() {
		List<T> all = new ArrayList<T>();
		for (Map.Entry<ObjectSetModel<T>, Boolean> member : members.entrySet())
			if (member.getValue())
				all.addAll(member.getKey().getObjects());
		return all;
	}
}
