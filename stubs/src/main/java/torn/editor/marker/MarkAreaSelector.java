// Stand-in for the torn framework: finds, for a position, the token there and the token related to it.
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

public interface MarkAreaSelector {

	/** The token at the position and its related token (the mark), or null. */
	Fragment[] selectMarkArea(Document document, int position);
}
