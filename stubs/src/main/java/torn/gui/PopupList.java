// Stand-in for the torn framework: a list shown in a popup under a component.
package torn.gui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PopupList {

	private final Component invoker;
	private final JPopupMenu popup = new JPopupMenu();

	public PopupList(Component invoker, JList<?> list) {
		this.invoker = invoker;
		popup.add(new JScrollPane(list));
	}

	/** Shows the popup at a point of the screen. */
	public void show(Point screenLocation) {
		Point at = new Point(screenLocation);
		SwingUtilities.convertPointFromScreen(at, invoker);
		popup.show(invoker, at.x, at.y);
	}

	public void show(int x, int y) {
		show(new Point(x, y));
	}

	public void hide() {
		popup.setVisible(false);
	}
}
