// Stand-in for the palio application framework: message boxes, over the active window, on the event thread.
package palio.application.util;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import palio.application.Home;

public class Messages {

	public static void showErrorMessage(String message) {
		show(message, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Throwable error) {
		showErrorMessage(error.getMessage() != null ? error.getMessage() : error.toString());
	}

	private static void show(final String message, final int type) {
		Runnable box = () -> JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
			message, Home.getApplicationTitle(), type);
		if (SwingUtilities.isEventDispatchThread())
			box.run();
		else
			SwingUtilities.invokeLater(box);
	}
}
