// Stand-in for the palio application framework: a tree over an object tree model.
package palio.application.gui;

import javax.swing.JTree;
import javax.swing.ToolTipManager;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

public class CommonTree extends JTree {

	public CommonTree(ObjectTreeModel tree, ObjectChangesModel<?>... changes) {
		super(SwingModels.createTree(tree, changes));
		ToolTipManager.sharedInstance().registerComponent(this);
	}
}
