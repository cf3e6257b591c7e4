// Stand-in for the torn framework: paints the background of the line the caret is on.
package torn.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeListener;

import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class LineAtCursorHighlighter implements Highlighter.HighlightPainter {

	private Color color = new Color(255, 255, 215);
	private JTextComponent text;
	private Object tag;
	private final CaretListener caretHandler = e -> text.repaint();
	private final PropertyChangeListener highlighterHandler = e -> highlight();

	public void setHighlighterColor(Color color) {
		if (color != null)
			this.color = color;
		if (text != null)
			text.repaint();
	}

	public JTextComponent getTextComponent() {
		return text;
	}

	public void install(JTextComponent component) {
		text = component;
		text.addCaretListener(caretHandler);
		text.addPropertyChangeListener("highlighter", highlighterHandler);
		highlight();
	}

	public void uninstall(JTextComponent component) {
		component.removeCaretListener(caretHandler);
		component.removePropertyChangeListener("highlighter", highlighterHandler);
		component.getHighlighter().removeHighlight(tag);
		component.repaint();
		text = null;
	}

	/** One highlight over the whole text, painted at the caret's line only. */
	private void highlight() {
		try {
			tag = text.getHighlighter().addHighlight(0, 0, this);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		try {
			Rectangle r = c.modelToView(c.getCaretPosition());
			if (r != null) {
				g.setColor(color);
				g.fillRect(0, r.y, c.getWidth(), r.height);
			}
		} catch (BadLocationException e) {
			// the caret is ahead of the views
		}
	}
}
