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
		int answer = JOptionPane.showConfirmDialog(parent, element.getComponent(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? element.getValue() : null;
	}
}
