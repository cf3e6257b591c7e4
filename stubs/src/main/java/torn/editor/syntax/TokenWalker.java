// Stand-in for the torn framework: a cursor over the tokens of a SyntaxDocument.
package torn.editor.syntax;

import javax.swing.text.Segment;

public interface TokenWalker {

	/** The style name the tokenizer gave the token, interned. */
	String getTokenStyle();

	Segment getTokenText(Segment text);

	int getTokenStartOffset();

	int getTokenLength();

	/** Moves to the next token; false at the end of the document. */
	boolean next();
}
