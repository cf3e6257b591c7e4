// Stand-in for the torn framework: folds blocks of lines. Its gutter part shows a box at the first line
// of each block; a click on it hides the other lines of the block, or shows them again.
package torn.editor.textblock;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import torn.editor.gutter.Gutter;

public class TextBlockCollapser {

	private DefaultTextBlockModel model;
	private JTextComponent text;
	private final List<Position> collapsed = new ArrayList<Position>();
	private boolean pending;

	private final JComponent gutter = new JComponent() {
		protected void paintComponent(Graphics g) {
			if (text == null)
				return;
			g.setColor(getForeground());
			for (int line : model.getBlocks().keySet()) {
				Rectangle r = Gutter.lineBounds(text, line);
				if (r != null) {
					int y = r.y + r.height / 2 - 4;
					g.drawRect(2, y, 8, 8);
					g.drawLine(4, y + 4, 8, y + 4);
					if (isCollapsed(line))
						g.drawLine(6, y + 2, 6, y + 6);
				}
			}
		}

		public Dimension getPreferredSize() {
			return new Dimension(13, 0);
		}
	};

	private final DocumentListener changes = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			rebuildLater();
		}

		public void removeUpdate(DocumentEvent e) {
			rebuildLater();
		}

		public void changedUpdate(DocumentEvent e) {
		}
	};

	private final PropertyChangeListener documentHandler = e -> {
		((Document) e.getOldValue()).removeDocumentListener(changes);
		((Document) e.getNewValue()).addDocumentListener(changes);
		collapsed.clear();
		rebuild();
	};

	public TextBlockCollapser(DefaultTextBlockModel model) {
		this.model = model;
		gutter.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (text != null)
					toggle(text.getDocument().getDefaultRootElement().getElementIndex(
						text.viewToModel(new Point(0, e.getY() + text.getVisibleRect().y))));
			}
		});
	}

	public void install(JTextComponent component) {
		text = component;
		text.addPropertyChangeListener("document", documentHandler);
		text.getDocument().addDocumentListener(changes);
		rebuild();
	}

	public void uninstall(JTextComponent component) {
		component.removePropertyChangeListener("document", documentHandler);
		component.getDocument().removeDocumentListener(changes);
		collapsed.clear();
		component.putClientProperty("hidden-lines", null);
		relayout();
		text = null;
	}

	public JComponent getGutterComponent() {
		return gutter;
	}

	public void setTextBlockModel(DefaultTextBlockModel model) {
		this.model = model;
		if (text != null)
			rebuild();
	}

	public boolean isCollapsed(int line) {
		int start = text.getDocument().getDefaultRootElement().getElement(line).getStartOffset();
		for (Position position : collapsed)
			if (position.getOffset() == start)
				return true;
		return false;
	}

	/** Folds or unfolds the block that starts on the line. */
	public void toggle(int line) {
		if (!model.getBlocks().containsKey(line))
			return;
		if (isCollapsed(line))
			collapsed.removeIf(p -> p.getOffset() == text.getDocument().getDefaultRootElement().getElement(line).getStartOffset());
		else
			try {
				collapsed.add(text.getDocument().createPosition(text.getDocument().getDefaultRootElement().getElement(line).getStartOffset()));
			} catch (BadLocationException e) {
				return;
			}
		rebuild();
	}

	private void rebuildLater() {
		if (!pending) {
			pending = true;
			SwingUtilities.invokeLater(() -> {
				pending = false;
				if (text != null)
					rebuild();
			});
		}
	}

	private void rebuild() {
		model.rebuild(text.getDocument());
		Element root = text.getDocument().getDefaultRootElement();
		BitSet hidden = new BitSet();
		List<Position> kept = new ArrayList<Position>();
		for (Map.Entry<Integer, Integer> block : model.getBlocks().entrySet())
			if (isCollapsed(block.getKey())) {
				hidden.set(block.getKey() + 1, Math.min(block.getValue(), root.getElementCount() - 1) + 1);
				for (Position position : collapsed)
					if (position.getOffset() == root.getElement(block.getKey()).getStartOffset())
						kept.add(position);
			}
		collapsed.retainAll(kept);
		text.putClientProperty("hidden-lines", hidden);
		relayout();
	}

	private void relayout() {
		View root = text.getUI().getRootView(text);
		if (root.getViewCount() > 0)
			root.getView(0).preferenceChanged(null, true, true);
		text.revalidate();
		text.repaint();
		// the whole gutter: the line numbers beside the strip move with the hidden lines
		(gutter.getParent() == null ? gutter : gutter.getParent()).repaint();
	}
}
