// Stand-in for the torn framework: the parents of a set's objects, their parents and so on up, nulls left out.
package torn.omea.gui.models.sets;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;

public class RecursiveAccessedSetModel<T> extends AbstractSetModel<T> {

	private final ObjectSetModel<T> base;
	private final ObjectFunctionModel<T, T> parent;

	public RecursiveAccessedSetModel(ObjectSetModel<T> base, ObjectFunctionModel<T, T> parent, ObjectSpace space) {
		this.base = base;
		this.parent = parent;
		base.addObjectSetListener(refresher());
		parent.addObjectChangesListener(ObjectChangesListener.<T>onAnyChange(this::refresh));
	}

	protected Collection<T> compute() throws Exception {
		Set<T> parents = new LinkedHashSet<T>();
		Deque<T> open = new ArrayDeque<T>(base.getObjects());
		while (!open.isEmpty()) {
			T next = parent.getResult(open.pop());
			if (next != null && parents.add(next))
				open.add(next);
		}
		return parents;
	}
}
