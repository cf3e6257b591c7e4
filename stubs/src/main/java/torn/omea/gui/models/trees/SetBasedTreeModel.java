// Stand-in for the torn framework: the objects of a set as a tree: an object hangs under the value of the
// parent function when that is in the set, else at the top; siblings are sorted by a function's values.
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.Comparators;
import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.sets.ObjectSetModel;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class SetBasedTreeModel extends ModelSupport<Object> implements ObjectTreeModel {

	private final ObjectSetModel set;
	private final ObjectFunctionModel parent;
	private final Comparator<Object> order;
	private final List<ObjectTreeListener> listeners = new CopyOnWriteArrayList<ObjectTreeListener>();
	private Map<Object, List<Object>> children;
	private Map<Object, Object> parents;

	public SetBasedTreeModel(ObjectSetModel set, ObjectFunctionModel parent, ObjectFunctionModel sortKey, final Comparator comparator) {
		this.set = set;
		this.parent = parent;
		this.order = (a, b) -> comparator.compare(Comparators.result(sortKey, a), Comparators.result(sortKey, b));
		set.addObjectSetListener(this::changed);
		ObjectChangesListener<Object> changes = ObjectChangesListener.onAnyChange(this::changed);
		parent.addObjectChangesListener(changes);
		sortKey.addObjectChangesListener(changes);
	}

	private synchronized void changed() {
		children = null;
		for (ObjectTreeListener listener : listeners)
			listener.treeChanged();
	}

	private synchronized Map<Object, List<Object>> children() {
		if (children == null) {
			children = new HashMap<Object, List<Object>>();
			parents = new HashMap<Object, Object>();
			for (Object object : set.getObjects()) {
				Object up = Comparators.result(parent, object);
				if (up == null || !set.contains(up))
					up = ROOT;
				parents.put(object, up);
				children.computeIfAbsent(up, p -> new ArrayList<Object>()).add(object);
			}
			for (List<Object> list : children.values())
				list.sort(order);
		}
		return children;
	}

	private List<Object> childrenOf(Object node) {
		List<Object> list = children().get(node);
		return list == null ? Collections.emptyList() : list;
	}

	public synchronized int getChildCount(Object node) {
		return childrenOf(node).size();
	}

	public synchronized Object getChild(Object node, int index) {
		return childrenOf(node).get(index);
	}

	public synchronized boolean isLeaf(Object node) {
		return childrenOf(node).isEmpty();
	}

	public synchronized Object getParent(Object node) {
		children();
		return parents.get(node);
	}

	public void addObjectTreeListener(ObjectTreeListener listener) {
		listeners.add(listener);
	}

	public void removeObjectTreeListener(ObjectTreeListener listener) {
		listeners.remove(listener);
	}

	public ObjectTransferState getObjectTransferState() {
		return set.getObjectTransferState();
	}
}
