// Stand-in for the torn framework: the engine that closes what the user opens. The simple engine types
// the closing bracket or quote after the caret, and steps over it when the user types it.
package torn.editor.autoclosing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class ClosingTokenManager {

	private static final String OPENERS = "([{\"", CLOSERS = ")]}\"";
	private boolean simple;

	public void install(final JTextComponent component) {
		component.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (simple && component.isEditable())
					typed(component, e);
			}
		});
	}

	/** Null or "torn.editor.autoclosing.SimpleClosingTokenEngine" for the simple engine, "torn.editor.autoclosing.null" for none. */
	public void setClosingTokenEngineByName(String name) {
		simple = !"torn.editor.autoclosing.null".equals(name);
	}

	private void typed(final JTextComponent component, KeyEvent e) {
		final int caret = component.getCaretPosition();
		try {
			String next = caret < component.getDocument().getLength() ? component.getDocument().getText(caret, 1) : "";
			if (CLOSERS.indexOf(e.getKeyChar()) >= 0 && next.equals(String.valueOf(e.getKeyChar()))) {
				e.consume();
				component.setCaretPosition(caret + 1);
				return;
			}
		} catch (BadLocationException ex) {
			return;
		}
		final int opener = OPENERS.indexOf(e.getKeyChar());
		if (opener >= 0 && component.getSelectionStart() == component.getSelectionEnd())
			SwingUtilities.invokeLater(() -> {
				try {
					int at = component.getCaretPosition();
					component.getDocument().insertString(at, String.valueOf(CLOSERS.charAt(opener)), null);
					component.setCaretPosition(at);
				} catch (BadLocationException ex) {
					// the text changed meanwhile
				}
			});
	}
}
