// Stand-in for the torn framework: picks objects from a tree.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;

@SuppressWarnings("rawtypes")
public class TreeSelector extends AbstractSelector {

	private final JTree tree;
	private final ObjectTreeModel model;

	@SuppressWarnings("unchecked")
	public TreeSelector(JTree tree, Component pane, ObjectTreeModel model, ObjectSetModel items) {
		super(tree, pane, items);
		this.tree = tree;
		this.model = model;
		tree.addTreeSelectionListener(e -> selectionChanged());
		tree.getModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
			}
			public void treeNodesInserted(TreeModelEvent e) {
				contentChanging();
			}
			public void treeNodesRemoved(TreeModelEvent e) {
				contentChanging();
			}
			public void treeStructureChanged(TreeModelEvent e) {
				contentChanging();
			}
		});
	}

	public JTree getControl() {
		return tree;
	}

	public ObjectTreeModel getMapper() {
		return model;
	}

	protected Object itemAt(Point point) {
		TreePath path = tree.getPathForLocation(point.x, point.y);
		return path == null ? null : path.getLastPathComponent();
	}

	protected List<Object> selectedInControl() {
		List<Object> all = new ArrayList<Object>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
			for (TreePath path : paths)
				all.add(path.getLastPathComponent());
		return all;
	}

	protected boolean selectInControl(Object item) {
		if (item == null) {
			tree.clearSelection();
			return true;
		}
		LinkedList<Object> path = new LinkedList<Object>();
		for (Object step = item; step != null && step != ObjectTreeModel.ROOT; step = model.getParent(step))
			path.addFirst(step);
		path.addFirst(ObjectTreeModel.ROOT);
		TreePath treePath = new TreePath(path.toArray());
		if (tree.getModel().getIndexOfChild(treePath.getParentPath().getLastPathComponent(), item) < 0)
			return false;
		tree.setSelectionPath(treePath);
		tree.scrollPathToVisible(treePath);
		return true;
	}
}
