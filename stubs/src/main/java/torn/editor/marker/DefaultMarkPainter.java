// Stand-in for the torn framework: outlines a marked token in a colour.
package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class DefaultMarkPainter implements Highlighter.HighlightPainter {

	private Color color = Color.RED;

	public void setColor(Color color) {
		this.color = color != null ? color : Color.RED;
	}

	public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		try {
			Rectangle r = c.modelToView(p0).union(c.modelToView(p1));
			g.setColor(color);
			g.drawRect(r.x, r.y, r.width, r.height - 1);
		} catch (BadLocationException e) {
			// the text changed under the mark
		}
	}
}
