// Stand-in for the palio application framework: Swing helpers.
package palio.application.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class Utils {

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static JSplitPane createVerticalSplit(Component top, Component bottom, float ratio) {
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		split.setResizeWeight(ratio);
		return split;
	}

	public static JSplitPane createHorizontalSplit(Component left, Component right, float ratio) {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setResizeWeight(ratio);
		return split;
	}

	/** Calls the listener on a double click anywhere in the component. */
	public static void onDoubleClick(Component component, final ActionListener listener) {
		component.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "double-click"));
			}
		});
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				onDoubleClick(child, listener);
	}

	/** A row of buttons at the right: buttons, or actions made buttons. */
	public static Component createMainButtonBar(Object[] buttons) {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (Object button : buttons)
			bar.add(button instanceof Action ? new JButton((Action) button) : (Component) button);
		return bar;
	}
}
