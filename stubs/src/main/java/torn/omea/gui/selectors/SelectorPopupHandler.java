// Stand-in for the torn framework: the popup menu and double click of a selector.
package torn.omea.gui.selectors;

import java.awt.Point;

import javax.swing.JPopupMenu;

public abstract class SelectorPopupHandler<T> {

	/** The menu for the item under the mouse, or null for none. */
	public JPopupMenu createMenuForObject(T item, Point location) {
		return null;
	}

	public void performDoubleClick(T item) {
	}

	/** Whether a click where there is no item asks for a menu too. */
	public boolean isNullAllowed() {
		return false;
	}
}
