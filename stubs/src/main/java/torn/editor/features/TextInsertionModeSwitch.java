// Stand-in for the torn framework: the Insert key switches a text component between inserting and
// overwriting typed text; the mode is the component's "overwrite" client property.
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class TextInsertionModeSwitch {

	public void install(final JTextComponent component) {
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggle-insertion-mode");
		component.getActionMap().put("toggle-insertion-mode", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				component.putClientProperty("overwrite", isOverwrite(component) ? null : Boolean.TRUE);
			}
		});
	}

	public static boolean isOverwrite(JTextComponent component) {
		return Boolean.TRUE.equals(component.getClientProperty("overwrite"));
	}

	/** In overwrite mode, selects the characters that typed text replaces, up to the end of the line. */
	public void prepareReplaceSelection(JTextComponent component, String content) {
		int caret = component.getCaretPosition();
		if (isOverwrite(component) && content != null && content.length() > 0 && component.getSelectionStart() == component.getSelectionEnd()) {
			Element root = component.getDocument().getDefaultRootElement();
			int lineEnd = root.getElement(root.getElementIndex(caret)).getEndOffset() - 1;
			component.moveCaretPosition(Math.min(caret + content.length(), lineEnd));
		}
	}
}
