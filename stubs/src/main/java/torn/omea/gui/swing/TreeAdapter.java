// Stand-in for the torn framework: a Swing tree model over an object tree. It remembers the children it
// has shown and, when the tree changes, tells Swing only what moved, so that open folders stay open.
// Like Swing's models it tells its last listener first.
package torn.omea.gui.swing;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;

class TreeAdapter implements TreeModel, ObjectTreeListener, ObjectChangesListener<Object> {

	private final ObjectTreeModel tree;
	private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();
	private final Map<Object, List<Object>> shown = new HashMap<Object, List<Object>>();
	private final Map<Object, Object> parents = new HashMap<Object, Object>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	TreeAdapter(ObjectTreeModel tree, ObjectChangesModel<?>[] changes) {
		this.tree = tree;
		tree.addObjectTreeListener(this);
		for (ObjectChangesModel change : changes)
			change.addObjectChangesListener(this);
	}

	public Object getRoot() {
		return ObjectTreeModel.ROOT;
	}

	private List<Object> children(Object parent) {
		List<Object> list = shown.get(parent);
		if (list == null)
			shown.put(parent, list = read(parent));
		return list;
	}

	private List<Object> read(Object parent) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0, count = tree.getChildCount(parent); i < count; i++) {
			Object child = tree.getChild(parent, i);
			list.add(child);
			parents.put(child, parent);
		}
		return list;
	}

	public Object getChild(Object parent, int index) {
		List<Object> list = children(parent);
		return index < list.size() ? list.get(index) : null;
	}

	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	/** The root is never a leaf, so that Swing asks for its children and hears when they come. */
	public boolean isLeaf(Object node) {
		return node != ObjectTreeModel.ROOT && tree.isLeaf(node);
	}

	public int getIndexOfChild(Object parent, Object child) {
		return children(parent).indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object value) {
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}

	public void treeChanged() {
		if (!shown.containsKey(ObjectTreeModel.ROOT)) {
			// Swing has not opened the root (it had no children): it reads the whole tree anew
			shown.clear();
			parents.clear();
			TreeModelEvent event = new TreeModelEvent(this, new TreePath(ObjectTreeModel.ROOT));
			for (int i = listeners.size() - 1; i >= 0; i--)
				listeners.get(i).treeStructureChanged(event);
			return;
		}
		Deque<Object> queue = new ArrayDeque<Object>();
		queue.add(ObjectTreeModel.ROOT);
		while (!queue.isEmpty()) {
			Object node = queue.poll();
			List<Object> old = shown.get(node);
			if (old == null)
				continue;
			List<Object> now = read(node);
			update(node, old, now);
			queue.addAll(now);
		}
	}

	/** Removes what left or moved, inserts what came or moved, and repaints what stayed. */
	private void update(Object node, List<Object> old, List<Object> now) {
		Set<Object> kept = stable(old, now);
		TreePath path = pathTo(node);
		List<Object> remaining = new ArrayList<Object>();
		List<Integer> removed = new ArrayList<Integer>();
		for (int i = 0; i < old.size(); i++)
			if (kept.contains(old.get(i)))
				remaining.add(old.get(i));
			else
				removed.add(i);
		shown.put(node, remaining);
		if (!removed.isEmpty())
			fire(2, path, removed, old);
		for (Object child : old)
			if (!now.contains(child))
				forget(child);
		shown.put(node, now);
		List<Integer> inserted = new ArrayList<Integer>(), changed = new ArrayList<Integer>();
		for (int i = 0; i < now.size(); i++)
			(kept.contains(now.get(i)) ? changed : inserted).add(i);
		if (!inserted.isEmpty())
			fire(1, path, inserted, now);
		if (!changed.isEmpty())
			fire(0, path, changed, now);
	}

	/** The longest run of old children that keep their order among the new ones. */
	private static Set<Object> stable(List<Object> old, List<Object> now) {
		Map<Object, Integer> position = new HashMap<Object, Integer>();
		for (int i = 0; i < now.size(); i++)
			position.put(now.get(i), i);
		List<Object> common = new ArrayList<Object>();
		for (Object child : old)
			if (position.containsKey(child))
				common.add(child);
		int n = common.size();
		int[] length = new int[n], previous = new int[n];
		int best = -1;
		for (int i = 0; i < n; i++) {
			length[i] = 1;
			previous[i] = -1;
			for (int j = 0; j < i; j++)
				if (position.get(common.get(j)) < position.get(common.get(i)) && length[j] + 1 > length[i]) {
					length[i] = length[j] + 1;
					previous[i] = j;
				}
			if (best == -1 || length[i] > length[best])
				best = i;
		}
		Set<Object> kept = new HashSet<Object>();
		for (int i = best; i != -1; i = previous[i])
			kept.add(common.get(i));
		return kept;
	}

	private void forget(Object node) {
		List<Object> list = shown.remove(node);
		parents.remove(node);
		if (list != null)
			for (Object child : list)
				forget(child);
	}

	private TreePath pathTo(Object node) {
		LinkedList<Object> path = new LinkedList<Object>();
		for (Object step = node; step != null; step = step == ObjectTreeModel.ROOT ? null : parents.get(step))
			path.addFirst(step);
		return new TreePath(path.toArray());
	}

	/** kind 0 changed, 1 inserted, 2 removed. */
	private void fire(int kind, TreePath path, List<Integer> indices, List<Object> from) {
		int[] at = new int[indices.size()];
		Object[] nodes = new Object[at.length];
		for (int i = 0; i < at.length; i++)
			nodes[i] = from.get(at[i] = indices.get(i));
		TreeModelEvent event = new TreeModelEvent(this, path, at, nodes);
		for (int i = listeners.size() - 1; i >= 0; i--) {
			TreeModelListener listener = listeners.get(i);
			switch (kind) {
				case 0: listener.treeNodesChanged(event); break;
				case 1: listener.treeNodesInserted(event); break;
				default: listener.treeNodesRemoved(event);
			}
		}
	}

	public void objectChanged(Object object) {
		Object parent = parents.get(object);
		List<Object> list = parent == null ? null : shown.get(parent);
		if (list != null && list.contains(object))
			fire(0, pathTo(parent), java.util.Collections.singletonList(list.indexOf(object)), list);
	}

	public void allObjectsChanged() {
		treeChanged();
	}
}
