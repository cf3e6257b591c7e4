// Stand-in for the torn framework: the engine that indents a new line. The simple engine starts it with
// the blanks that start the line above.
package torn.editor.indent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class IndentationManager {

	private JTextComponent text;
	private final Action newLine = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (!text.isEditable())
				return;
			Element root = text.getDocument().getDefaultRootElement();
			Element line = root.getElement(root.getElementIndex(text.getSelectionStart()));
			try {
				String before = text.getDocument().getText(line.getStartOffset(), text.getSelectionStart() - line.getStartOffset());
				int blanks = 0;
				while (blanks < before.length() && (before.charAt(blanks) == ' ' || before.charAt(blanks) == '\t'))
					blanks++;
				text.replaceSelection("\n" + before.substring(0, blanks));
			} catch (BadLocationException ex) {
				text.replaceSelection("\n");
			}
		}
	};

	public void install(JTextComponent component) {
		text = component;
		text.getActionMap().put("indent-new-line", newLine);
	}

	/** Null or "torn.editor.indent.SimpleIndentEngine" for the simple engine, "torn.editor.indent.null" for none. */
	public void setIndentEngineByName(String name) {
		if ("torn.editor.indent.null".equals(name))
			text.getInputMap().remove(ENTER);
		else
			text.getInputMap().put(ENTER, "indent-new-line");
	}

	private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
}
