// Stand-in for the torn framework: told when a tree's nodes or their order change.
package torn.omea.gui.models.trees;

public interface ObjectTreeListener {

	void treeChanged();
}
