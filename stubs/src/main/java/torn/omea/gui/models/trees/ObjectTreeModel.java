// Stand-in for the torn framework: a tree of objects under ROOT.
package torn.omea.gui.models.trees;

import torn.omea.gui.models.ObjectTransferModel;

public interface ObjectTreeModel extends ObjectTransferModel {

	Object ROOT = new Object() {
		public String toString() {
			return "ROOT";
		}
	};

	int getChildCount(Object parent);

	Object getChild(Object parent, int index);

	boolean isLeaf(Object node);

	/** The node's parent, ROOT for a top node, null for a node not in the tree. */
	Object getParent(Object node);

	void addObjectTreeListener(ObjectTreeListener listener);

	void removeObjectTreeListener(ObjectTreeListener listener);
}
