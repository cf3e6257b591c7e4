// Stand-in for the torn framework: the tags of a document, at one of them.
package torn.editor.syntax.util;

import java.util.List;

public class TagWalker {

	final List<TagInfo> tags;
	final int index;

	TagWalker(List<TagInfo> tags, int index) {
		this.tags = tags;
		this.index = index;
	}

	/** The tag at the position the walker was made for, or null. */
	public TagInfo current() {
		return index < 0 ? null : tags.get(index);
	}
}
