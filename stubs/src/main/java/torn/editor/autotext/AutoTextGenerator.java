// Stand-in for the torn framework: the text to add after the caret once the user typed a character.
package torn.editor.autotext;

import javax.swing.text.Document;

public interface AutoTextGenerator {

	/** The text to insert at the position, or null. */
	String getAutoText(Document document, int position);
}
