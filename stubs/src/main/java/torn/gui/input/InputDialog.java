// Stand-in for the torn framework: asks the user for one value.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InputDialog {

	/** The text typed, or null when cancelled. */
	public static String getUserInput(Component parent, String prompt) {
		return JOptionPane.showInputDialog(parent, prompt);
	}

	/** The element's value once the user accepted it, or null when cancelled. */
	public static Object getUserInput(Component parent, String title, InputElement element) {
		JOptionPane pane = new JOptionPane(element.getComponent(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		javax.swing.JDialog dialog = pane.createDialog(parent, title);
		dialog.addWindowFocusListener(new java.awt.event.WindowAdapter() {
			public void windowGainedFocus(java.awt.event.WindowEvent e) {
				element.getComponent().requestFocusInWindow();
			}
		});
		dialog.setVisible(true);
		dialog.dispose();
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? element.getValue() : null;
	}
}
