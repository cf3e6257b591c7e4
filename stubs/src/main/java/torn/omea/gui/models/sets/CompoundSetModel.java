// Stand-in for the torn framework: the union of sets, each of which can be hidden.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundSetModel<T> extends AbstractSetModel<T> {

	private final Map<ObjectSetModel<T>, Boolean> members = new LinkedHashMap<ObjectSetModel<T>, Boolean>();

	@SafeVarargs
	public CompoundSetModel(boolean unused, ObjectSetModel<T>... sets) {
		for (ObjectSetModel<T> set : sets)
			if (members.put(set, true) == null)
				set.addObjectSetListener(refresher());
	}

	/** Shows or hides a member; a set given to no constructor is no member and stays out. */
	public void setModelVisible(ObjectSetModel<T> set, boolean visible) {
		synchronized (this) {
			if (members.containsKey(set))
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
