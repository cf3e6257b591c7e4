// Stand-in for the torn framework: the tokens of one line and the state at its end.
package torn.editor.syntax;

public interface TokenSet<S> {

	int getTokenCount();

	int getTokenType(int index);

	void setTokenType(int index, int type);

	/** Where the token ends, counted from the start of the line. */
	int getTokenEndOffset(int index);

	S getState();
}
