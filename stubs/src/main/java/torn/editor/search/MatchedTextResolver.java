// Stand-in for the torn framework: where a searched text occurs in a piece of text.
package torn.editor.search;

import torn.editor.common.Fragment;

public interface MatchedTextResolver {

	/** The matches in a[offset, offset+count), relative to offset; null when there is none. */
	Fragment[] getMatches(char[] a, int offset, int count);
}
