// Stand-in for the torn framework: after each typed character, inserts the generator's text after the
// caret, which stays where it is.
package torn.editor.autotext;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class AutoText {

	private final AutoTextGenerator generator;
	private JTextComponent text;
	private final KeyListener typing = new KeyAdapter() {
		public void keyTyped(KeyEvent e) {
			final JTextComponent component = (JTextComponent) e.getSource();
			if (component.isEditable() && !e.isControlDown() && !e.isAltDown())
				SwingUtilities.invokeLater(() -> insert(component));
		}
	};

	public AutoText(AutoTextGenerator generator) {
		this.generator = generator;
	}

	public JTextComponent getTextComponent() {
		return text;
	}

	public void install(JTextComponent component) {
		text = component;
		component.addKeyListener(typing);
	}

	public void uninstall(JTextComponent component) {
		component.removeKeyListener(typing);
		text = null;
	}

	private void insert(JTextComponent component) {
		int caret = component.getCaretPosition();
		String auto = generator.getAutoText(component.getDocument(), caret);
		if (auto != null)
			try {
				component.getDocument().insertString(caret, auto, null);
				component.setCaretPosition(caret);
			} catch (BadLocationException e) {
				// the text changed meanwhile
			}
	}
}
