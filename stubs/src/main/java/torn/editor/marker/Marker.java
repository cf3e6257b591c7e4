// Stand-in for the torn framework: marks the token at the caret and the token related to it (a bracket's
// pair, a tag's other tag), as its MarkAreaSelector finds them. Its gutter part links their lines.
package torn.editor.marker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.gutter.Gutter;

public class Marker {

	private final MarkAreaSelector selector;
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private final List<Object> highlights = new ArrayList<Object>();
	private Highlighter.HighlightPainter painter;
	private JTextComponent text;
	private Fragment[] area;

	public Marker(MarkAreaSelector selector) {
		this.selector = selector;
	}

	public void setMarkPainter(Highlighter.HighlightPainter painter) {
		this.painter = painter;
		paint();
	}

	public void install(JTextComponent component) {
		text = component;
		text.addCaretListener(e -> update());
		new TextComponentDocumentHandler() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				SwingUtilities.invokeLater(Marker.this::update);
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				SwingUtilities.invokeLater(Marker.this::update);
			}
		}.install(text);
	}

	/** The related token, where Ctrl+J jumps; null when the caret is at no such token. */
	public Fragment getMark() {
		return area == null ? null : area[1];
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	private void update() {
		Fragment[] now = selector.selectMarkArea(text.getDocument(), text.getCaretPosition());
		if (Arrays.equals(now, area))
			return;
		area = now;
		paint();
		for (ChangeListener listener : listeners)
			listener.stateChanged(new ChangeEvent(this));
	}

	private void paint() {
		if (text == null)
			return;
		for (Object tag : highlights)
			text.getHighlighter().removeHighlight(tag);
		highlights.clear();
		if (area != null && painter != null)
			for (Fragment fragment : area)
				try {
					highlights.add(text.getHighlighter().addHighlight(fragment.getStartOffset(), fragment.getEndOffset(), painter));
				} catch (BadLocationException e) {
					// the text changed under the mark
				}
		text.repaint();
	}

	/** A strip that links the lines of the two marked tokens. */
	public JComponent createGutterComponent() {
		return new JComponent() {
			protected void paintComponent(Graphics g) {
				if (area == null || text == null)
					return;
				javax.swing.text.Element root = text.getDocument().getDefaultRootElement();
				Rectangle a = Gutter.lineBounds(text, root.getElementIndex(area[0].getStartOffset()));
				Rectangle b = Gutter.lineBounds(text, root.getElementIndex(area[1].getStartOffset()));
				if (a != null && b != null && a.y != b.y) {
					g.setColor(getForeground());
					int top = Math.min(a.y, b.y) + a.height / 2, bottom = Math.max(a.y, b.y) + b.height / 2;
					g.drawLine(3, top, 7, top);
					g.drawLine(3, top, 3, bottom);
					g.drawLine(3, bottom, 7, bottom);
				}
			}

			public Dimension getPreferredSize() {
				return new Dimension(8, 0);
			}
		};
	}
}
