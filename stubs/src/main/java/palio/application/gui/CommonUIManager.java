// Stand-in for the palio application framework: look-and-feel helpers.
package palio.application.gui;

import java.awt.Window;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToggleButton;

import torn.util.Disposables;

public class CommonUIManager {

	/** The designer keeps one look and feel while it runs, so a window has no change of it to follow. */
	public static void installLookAndFeelHandler(Window window, Disposables disposables) {
	}

	public static JToggleButton createToggleToolBarButton(Action action) {
		JToggleButton button = new JToggleButton(action);
		button.setMargin(new Insets(1, 1, 1, 1));
		if (button.getIcon() != null)
			button.setText(null);
		return button;
	}
}
