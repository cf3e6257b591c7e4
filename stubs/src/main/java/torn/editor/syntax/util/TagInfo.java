// Stand-in for the torn framework: an HTML tag found in a document.
package torn.editor.syntax.util;

public class TagInfo {

	public static final int OPENING = 1, CLOSING = 2, EMPTY = 3;

	final int type, start, end;
	final String name;

	TagInfo(int type, String name, int start, int end) {
		this.type = type;
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public int getTagType() {
		return type;
	}

	public String getTagName() {
		return name;
	}

	public int getTagStartOffset() {
		return start;
	}

	public int getTagEndOffset() {
		return end;
	}
}
