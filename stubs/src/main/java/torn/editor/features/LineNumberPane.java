// Stand-in for the torn framework: the numbers of a text component's lines, for its gutter.
package torn.editor.features;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import torn.editor.gutter.Gutter;

public class LineNumberPane extends JComponent {

	private JTextComponent text;
	private int align = SwingConstants.LEFT;

	public LineNumberPane() {
		setOpaque(true);
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setTextComponent(JTextComponent text) {
		this.text = text;
		revalidate();
		repaint();
	}

	private int lineCount() {
		return text == null ? 0 : text.getDocument().getDefaultRootElement().getElementCount();
	}

	public Dimension getPreferredSize() {
		return new Dimension(getFontMetrics(getFont()).stringWidth(String.valueOf(Math.max(lineCount(), 99))) + 8, 0);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (text == null)
			return;
		if (getPreferredSize().width != getWidth())
			revalidate();
		FontMetrics metrics = g.getFontMetrics(getFont());
		g.setColor(getForeground());
		for (int line = 0; line < lineCount(); line++) {
			Rectangle r = Gutter.lineBounds(text, line);
			if (r == null || r.y + r.height < 0)
				continue;
			if (r.y > getHeight())
				break;
			String number = String.valueOf(line + 1);
			int x = align == SwingConstants.RIGHT ? getWidth() - 4 - metrics.stringWidth(number) : 4;
			g.drawString(number, x, r.y + r.height - metrics.getDescent());
		}
	}
}
