// Stand-in for the torn framework: finds the HTML tags of a syntax document (those whose '<' the
// tokenizer styled "TagMarker") and pairs opening and closing tags by name.
package torn.editor.syntax.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import torn.editor.syntax.SyntaxDocument;

public class TagParser {

	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)[^<>]*?(/?)>");

	/** A walker at the tag that holds the offset (its '<' up to its '>'), or at no tag. */
	public static TagWalker getTagWalkerForPosition(SyntaxDocument document, int offset) {
		List<TagInfo> tags = new ArrayList<TagInfo>();
		int at = -1;
		try {
			Matcher m = TAG.matcher(document.getText(0, document.getLength()));
			while (m.find())
				if ("TagMarker" == document.getTokenWalkerForPosition(m.start()).getTokenStyle()) {
					int type = m.group(1).length() > 0 ? TagInfo.CLOSING : m.group(3).length() > 0 ? TagInfo.EMPTY : TagInfo.OPENING;
					if (m.start() <= offset && offset < m.end())
						at = tags.size();
					tags.add(new TagInfo(type, m.group(2).toLowerCase(), m.start(), m.end()));
				}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return new TagWalker(tags, at);
	}

	/** The closing tag of an opening one, or the opening tag of a closing one; null when it has none. */
	public static TagInfo findComplementaryTag(TagWalker walker) {
		TagInfo tag = walker.current();
		if (tag == null || tag.type == TagInfo.EMPTY)
			return null;
		int step = tag.type == TagInfo.OPENING ? 1 : -1, depth = 0;
		for (int i = walker.index; i >= 0 && i < walker.tags.size(); i += step) {
			TagInfo other = walker.tags.get(i);
			if (other.name.equals(tag.name) && other.type != TagInfo.EMPTY)
				depth += other.type == tag.type ? 1 : -1;
			if (depth == 0)
				return other;
		}
		return null;
	}
}
