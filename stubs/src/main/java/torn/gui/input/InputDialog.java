// Stand-in for the torn framework: asks the user for one value.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InputDialog {

	/** The text typed, or null when cancelled. */
	public static String getUserInput(Component parent, String prompt) {
		return JOptionPane.showInputDialog(parent, prompt);
	}
}
