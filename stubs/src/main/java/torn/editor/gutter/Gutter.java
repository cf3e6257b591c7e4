// Stand-in for the torn framework: the strip left of a text component whose parts (line numbers,
// block collapser, marker) draw beside the lines. It repaints them as the text scrolls or changes.
package torn.editor.gutter;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.textblock.FilterableBoxView;

public class Gutter extends JPanel {

	public Gutter(final JTextComponent textComponent) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		textComponent.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				repaint();
			}

			public void componentResized(ComponentEvent e) {
				repaint();
			}
		});
		textComponent.addCaretListener(e -> repaint());
		new TextComponentDocumentHandler() {
			public void insertUpdate(DocumentEvent e) {
				repaint();
			}

			public void removeUpdate(DocumentEvent e) {
				repaint();
			}

			public void propertyChange(PropertyChangeEvent e) {
				super.propertyChange(e);
				repaint();
			}
		}.install(textComponent);
	}

	/** Where a line of the text component is, in the coordinates of a part of the gutter; null when hidden. */
	public static Rectangle lineBounds(JTextComponent text, int line) {
		if (FilterableBoxView.isHidden(text, line))
			return null;
		try {
			Rectangle r = text.modelToView(text.getDocument().getDefaultRootElement().getElement(line).getStartOffset());
			if (r != null)
				r.y -= text.getVisibleRect().y;
			return r;
		} catch (BadLocationException e) {
			return null;
		}
	}
}
