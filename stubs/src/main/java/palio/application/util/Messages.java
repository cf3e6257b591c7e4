// Stand-in for the palio application framework: message boxes, over the active window, on the event thread.
package palio.application.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import palio.application.Home;

import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;

public class Messages {

	public static void showErrorMessage(String message) {
		show(null, message, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Throwable error) {
		showErrorMessage(text(error));
	}

	/** The message, when there is one, before the error's. */
	public static void showErrorMessage(String message, Throwable error) {
		showErrorMessage(message == null ? text(error) : message + ": " + text(error));
	}

	public static void showInfoMessage(Component parent, String message) {
		show(parent, message, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Asks yes or no; true for yes. */
	public static boolean confirm(Component parent, String question) {
		return JOptionPane.showConfirmDialog(parent, question, Home.getApplicationTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** Asks a question with the options of the JOptionPane type; the JOptionPane code of the answer. */
	public static int showOptionDialog(Component parent, String question, int optionType) {
		return JOptionPane.showConfirmDialog(parent, question, Home.getApplicationTitle(), optionType);
	}

	/** Shows the error of a transfer that fails, now or later. */
	public static void showTransferErrors(final Component parent, final ObjectTransferModel transfer) {
		transfer.addObjectTransferListener(model -> {
			if (model.getObjectTransferState() == ObjectTransferState.FAILED && model.getTransferError() != null)
				show(parent, text(model.getTransferError()), JOptionPane.ERROR_MESSAGE);
		});
	}

	private static String text(Throwable error) {
		return error.getMessage() != null ? error.getMessage() : error.toString();
	}

	private static void show(final Component parent, final String message, final int type) {
		Runnable box = () -> JOptionPane.showMessageDialog(parent != null && parent.isShowing() ? parent
			: KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, Home.getApplicationTitle(), type);
		if (SwingUtilities.isEventDispatchThread())
			box.run();
		else
			SwingUtilities.invokeLater(box);
	}
}
