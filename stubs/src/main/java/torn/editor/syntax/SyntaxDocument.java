// Stand-in for the torn framework: a styled document whose lines are coloured by a Tokenizer.
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Each line is a paragraph whose leaves are its tokens, each resolving to the Style named by the
 * tokenizer ("Default" when the context has no such style). A change rebuilds the lines it touches
 * and the following ones while a line ends in another state than before, as one element edit of the
 * root, so that undo and redo bring back lines and colours together.
 */
public class SyntaxDocument extends DefaultStyledDocument {

	private final StyleContext styles;
	private final Tokenizer<Object> tokenizer;
	private int removedFirstLine, removedLastLine;

	@SuppressWarnings("unchecked")
	public SyntaxDocument(StyleContext styles, Tokenizer<?> tokenizer) {
		super(styles);
		this.styles = styles;
		this.tokenizer = (Tokenizer<Object>) tokenizer;
		writeLock();
		try {
			rebuildLines(new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.CHANGE), 0, 0);
		} finally {
			writeUnlock();
		}
	}

	/** A line and the state its tokenizer left at its end. */
	private class Line extends BranchElement {
		final Object state;

		Line(Element parent, AttributeSet attributes, Object state) {
			super(parent, attributes);
			this.state = state;
		}
	}

	@Override
	protected void insertUpdate(DefaultDocumentEvent change, AttributeSet attributes) {
		Element root = getDefaultRootElement();
		rebuildLines(change, root.getElementIndex(Math.max(change.getOffset() - 1, 0)),
			root.getElementIndex(change.getOffset() + change.getLength()));
	}

	@Override
	protected void removeUpdate(DefaultDocumentEvent change) {
		Element root = getDefaultRootElement();
		removedFirstLine = root.getElementIndex(change.getOffset());
		removedLastLine = root.getElementIndex(change.getOffset() + change.getLength());
	}

	@Override
	protected void postRemoveUpdate(DefaultDocumentEvent change) {
		super.postRemoveUpdate(change);
		rebuildLines(change, removedFirstLine, removedLastLine);
	}

	private void rebuildLines(DefaultDocumentEvent change, int first, int last) {
		BranchElement root = (BranchElement) getDefaultRootElement();
		Object state = first > 0 ? stateOf(root.getElement(first - 1)) : null;
		List<Element> added = new ArrayList<Element>();
		Segment text = new Segment();
		int start = root.getElement(first).getStartOffset();
		while (true) {
			int end = root.getElement(last).getEndOffset();
			try {
				getContent().getChars(start, end - start, text);
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
			int lineStart = 0;
			for (int i = 0; i < text.count; i++) {
				if (text.array[text.offset + i] == '\n') {
					Line line = createLine(root, state, text.array, text.offset + lineStart, start + lineStart, i - lineStart);
					added.add(line);
					state = line.state;
					lineStart = i + 1;
				}
			}
			start = end;
			if (last + 1 == root.getElementCount() || Objects.equals(state, stateOf(root.getElement(last))))
				break;
			last++;
		}
		Element[] removed = new Element[last - first + 1];
		for (int i = first; i <= last; i++)
			removed[i - first] = root.getElement(i);
		Element[] lines = added.toArray(new Element[added.size()]);
		root.replace(first, removed.length, lines);
		change.addEdit(new ElementEdit(root, first, removed, lines));
	}

	private static Object stateOf(Element line) {
		return line instanceof SyntaxDocument.Line ? ((Line) line).state : null;
	}

	/** The line text[offset, offset+length) that starts at start in the document, with its newline. */
	private Line createLine(Element root, Object state, char[] text, int offset, int start, int length) {
		TokenSet<Object> tokens = tokenizer.tokenizeLine(state, text, offset, length);
		Line line = new Line(root, styleOf("Default"), tokens.getState());
		Element[] leaves = new Element[tokens.getTokenCount() + 1];
		int from = start;
		for (int i = 0; i < tokens.getTokenCount(); i++) {
			int to = start + tokens.getTokenEndOffset(i);
			leaves[i] = createLeafElement(line, styleOf(tokenizer.getStyleName(tokens.getTokenType(i)).intern()), from, to);
			from = to;
		}
		leaves[leaves.length - 1] = createLeafElement(line, styleOf("Default"), from, start + length + 1);
		line.replace(0, 0, leaves);
		return line;
	}

	private AttributeSet styleOf(String name) {
		Style style = styles.getStyle(name);
		return styles.addAttribute(styles.addAttribute(styles.getEmptySet(), StyleConstants.ResolveAttribute,
			style != null ? style : styles.getStyle("Default")), TOKEN_STYLE, name);
	}

	/** The leaf attribute that holds the style name the tokenizer gave the token. */
	private static final Object TOKEN_STYLE = new Object();

	public StyleContext getStyleContext() {
		return styles;
	}

	public Tokenizer<?> getTokenizer() {
		return tokenizer;
	}

	/** Sets attributes of the root element, such as "TabSize", and tells the views. */
	public void setRootAttributes(AttributeSet attributes, boolean replace) {
		writeLock();
		try {
			MutableAttributeSet root = (MutableAttributeSet) getDefaultRootElement();
			if (replace)
				root.removeAttributes(root.getAttributeNames());
			root.addAttributes(attributes);
			DefaultDocumentEvent change = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
			change.end();
			fireChangedUpdate(change);
		} finally {
			writeUnlock();
		}
	}

	/** Walks the tokens from the one at the offset on, across the lines. */
	public TokenWalker getTokenWalkerForPosition(final int offset) {
		return new TokenWalker() {
			Element token = getCharacterElement(offset);

			public String getTokenStyle() {
				return (String) token.getAttributes().getAttribute(TOKEN_STYLE);
			}

			public Segment getTokenText(Segment text) {
				try {
					getText(getTokenStartOffset(), getTokenLength(), text);
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
				return text;
			}

			public int getTokenStartOffset() {
				return token.getStartOffset();
			}

			public int getTokenLength() {
				return Math.min(token.getEndOffset(), getLength()) - token.getStartOffset();
			}

			public boolean next() {
				if (token.getEndOffset() > getLength())
					return false;
				token = getCharacterElement(token.getEndOffset());
				return true;
			}
		};
	}
}
