// Stand-in for the torn framework: cuts one line of text into typed tokens.
package torn.editor.syntax;

public interface Tokenizer<S> {

	/**
	 * Tokens of text[offset, offset+length), one line; state is the end state of the line
	 * before, null for the first line.
	 */
	TokenSet<S> tokenizeLine(S state, char[] text, int offset, int length);

	/** The name of the style that colours tokens of the type. */
	String getStyleName(int tokenType);
}
