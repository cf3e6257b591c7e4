// Stand-in for the torn framework: a tree whose nodes are added and removed by hand, kept sorted.
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectChangesListener;

public class StaticTreeModel extends ModelSupport<Object> implements ObjectTreeModel, ObjectChangesListener<Object> {

	private final Comparator<Object> order;
	private final Map<Object, List<Object>> children = new HashMap<Object, List<Object>>();
	private final Map<Object, Object> parents = new HashMap<Object, Object>();
	private final List<ObjectTreeListener> listeners = new CopyOnWriteArrayList<ObjectTreeListener>();

	public StaticTreeModel(Comparator<Object> order) {
		this.order = order;
	}

	private List<Object> childrenOf(Object parent) {
		List<Object> list = children.get(parent);
		return list == null ? Collections.emptyList() : list;
	}

	public int getChildCount(Object parent) {
		return childrenOf(parent).size();
	}

	public Object getChild(Object parent, int index) {
		return childrenOf(parent).get(index);
	}

	public boolean isLeaf(Object node) {
		return childrenOf(node).isEmpty();
	}

	public Object getParent(Object node) {
		return parents.get(node);
	}

	public void addChild(Object parent, Object child) {
		List<Object> list = children.get(parent);
		if (list == null)
			children.put(parent, list = new ArrayList<Object>());
		list.add(child);
		parents.put(child, parent);
		list.sort(order);
		fireTreeChanged();
	}

	public void remove(Object node) {
		Object parent = parents.get(node);
		if (parent == null)
			return;
		forget(node);
		children.get(parent).remove(node);
		fireTreeChanged();
	}

	public void removeChildren(Object parent) {
		for (Object child : new ArrayList<Object>(childrenOf(parent)))
			forget(child);
		children.remove(parent);
		fireTreeChanged();
	}

	private void forget(Object node) {
		for (Object child : childrenOf(node))
			forget(child);
		children.remove(node);
		parents.remove(node);
	}

	/** Sorts the node anew among its siblings and tells that it changed. */
	public void refreshObject(Object node) {
		Object parent = parents.get(node);
		if (parent != null)
			children.get(parent).sort(order);
		fireObjectChanged(node);
		fireTreeChanged();
	}

	public void objectChanged(Object object) {
		refreshObject(object);
	}

	public void allObjectsChanged() {
		for (List<Object> list : children.values())
			list.sort(order);
		fireAllObjectsChanged();
		fireTreeChanged();
	}

	public void addObjectTreeListener(ObjectTreeListener listener) {
		listeners.add(listener);
	}

	public void removeObjectTreeListener(ObjectTreeListener listener) {
		listeners.remove(listener);
	}

	protected void fireTreeChanged() {
		for (ObjectTreeListener listener : listeners)
			listener.treeChanged();
	}
}
