// Stand-in for the torn framework: small Swing helpers.
package torn.gui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class GUIUtils {

	public static JMenuItem createMenuItem(Action action) {
		return new JMenuItem(action);
	}

	public static void centerOn(Window window, Component component) {
		window.setLocationRelativeTo(component);
	}
}
