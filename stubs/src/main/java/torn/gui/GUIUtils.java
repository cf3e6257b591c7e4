// Stand-in for the torn framework: small Swing helpers.
package torn.gui;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;

public class GUIUtils {

	public static JMenuItem createMenuItem(Action action) {
		JMenuItem item = new JMenuItem(action);
		if (action.getValue("MenuItemIcon") != null)
			item.setIcon((javax.swing.Icon) action.getValue("MenuItemIcon"));
		return item;
	}

	/** A small button with the action's icon, or its name when it has none. */
	public static JButton createToolBarButton(Action action) {
		JButton button = new JButton(action);
		button.setMargin(new Insets(1, 1, 1, 1));
		if (button.getIcon() != null)
			button.setText(null);
		return button;
	}

	public static JPanel createVerticalPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		return panel;
	}

	public static void expandAll(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
	}

	/** Collapses the path and every path under it. */
	public static void collapseAll(JTree tree, javax.swing.tree.TreePath path) {
		Object node = path.getLastPathComponent();
		for (int i = 0; i < tree.getModel().getChildCount(node); i++)
			collapseAll(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)));
		tree.collapsePath(path);
	}

	public static void centerOn(Window window, Component component) {
		window.setLocationRelativeTo(component);
	}
}
