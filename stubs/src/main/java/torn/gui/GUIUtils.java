// Stand-in for the torn framework: small Swing helpers.
package torn.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.JPanel;
import javax.swing.JTree;

public class GUIUtils {

	public static JMenuItem createMenuItem(Action action) {
		JMenuItem item = new JMenuItem(action);
		if (action.getValue("MenuItemIcon") != null)
			item.setIcon((javax.swing.Icon) action.getValue("MenuItemIcon"));
		return item;
	}

	/** A small button with the action's icon, or its name when it has none; the action's accelerator works in its window. */
	public static JButton createToolBarButton(Action action) {
		JButton button = new JButton(action);
		button.setMargin(new Insets(1, 1, 1, 1));
		if (button.getIcon() != null)
			button.setText(null);
		if (action.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke) {
			button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), "accelerator");
			button.getActionMap().put("accelerator", action);
		}
		return button;
	}

	/** A panel that stacks its children, aligned on the left. */
	public static JPanel createVerticalPanel() {
		JPanel panel = new JPanel() {
			protected void addImpl(Component child, Object constraints, int index) {
				if (child instanceof JComponent)
					((JComponent) child).setAlignmentX(LEFT_ALIGNMENT);
				super.addImpl(child, constraints, index);
			}
		};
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

	public static void centerOnScreen(Window window) {
		window.setLocationRelativeTo(null);
	}

	/** A pane of the buttons; the flag is not used. */
	public static ButtonPane createButtonBar(boolean unused, Object[] buttons) {
		ButtonPane pane = new ButtonPane();
		for (Object button : buttons)
			pane.add((Component) button);
		return pane;
	}

	public static boolean contains(DefaultListModel<?> model, Object item) {
		return model.contains(item);
	}

	public static JMenu createMenu(String title, Object[] items) {
		return (JMenu) fill(new JMenu(title), items);
	}

	public static JPopupMenu createPopupMenu(Object[] items) {
		return (JPopupMenu) fill(new JPopupMenu(), items);
	}

	/** Actions become items, "-" a separator (none at the ends nor two together), components stay. */
	private static JComponent fill(JComponent menu, Object[] items) {
		boolean separate = false;
		for (Object item : items) {
			if ("-".equals(item)) {
				separate = menu.getComponentCount() > 0;
				continue;
			}
			if (!(item instanceof Action) && !(item instanceof Component))
				continue;
			if (separate)
				menu.add(new JPopupMenu.Separator());
			separate = false;
			menu.add(item instanceof Action ? createMenuItem((Action) item) : (Component) item);
		}
		return menu;
	}

	/** Fills the screen with the window. */
	public static void maximize(Window window) {
		if (window instanceof Frame)
			((Frame) window).setExtendedState(Frame.MAXIMIZED_BOTH);
		else
			window.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
	}
}
