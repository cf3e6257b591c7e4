// Stand-in for the palio application framework: layout helpers.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import torn.gui.GUIUtils;

public class Swing {

	public static JScrollPane scrollable(Component component, int width, int height) {
		JScrollPane scroll = new JScrollPane(component);
		scroll.setPreferredSize(new Dimension(width, height));
		return scroll;
	}

	public static JComponent border(Component component, Border border) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component);
		panel.setBorder(border);
		return panel;
	}

	public static JPanel borderVertical(int gap, Component north, Component center, Component south) {
		JPanel panel = new JPanel(new BorderLayout(gap, gap));
		add(panel, north, BorderLayout.NORTH);
		add(panel, center, BorderLayout.CENTER);
		add(panel, south, BorderLayout.SOUTH);
		return panel;
	}

	public static JPanel borderHorizontal(int gap, Component west, Component center, Component east) {
		JPanel panel = new JPanel(new BorderLayout(gap, gap));
		add(panel, west, BorderLayout.WEST);
		add(panel, center, BorderLayout.CENTER);
		add(panel, east, BorderLayout.EAST);
		return panel;
	}

	private static void add(JPanel panel, Component component, String place) {
		if (component != null)
			panel.add(component, place);
	}

	/** Two halves, sharing space that is gained or lost. */
	public static JSplitPane splitHorizontal(Component left, Component right) {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setResizeWeight(0.5);
		return split;
	}

	public static JSplitPane splitVertical(Component top, Component bottom) {
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		split.setResizeWeight(0.5);
		return split;
	}

	/** A tool bar of actions, components and "-" separators; arrays among the items are spread. */
	public static JToolBar toolBar(boolean floatable, Object... items) {
		JToolBar bar = new JToolBar();
		bar.setFloatable(floatable);
		add(bar, items);
		return bar;
	}

	private static void add(JToolBar bar, Object[] items) {
		for (Object item : items)
			if (item instanceof Object[])
				add(bar, (Object[]) item);
			else if ("-".equals(item))
				bar.addSeparator();
			else if (item instanceof Action)
				bar.add(GUIUtils.createToolBarButton((Action) item));
			else if (item instanceof Component)
				bar.add((Component) item);
	}
}
