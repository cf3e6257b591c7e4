package solvitix.editor;

/**
 * The tokenizer of CSS objects. It has nothing to add to the lexical tokens yet.
 */
public class CssTwoLevelSemanticTokenizer extends CssTwoLevelLexicalTokenizer {

	public String toString() {
		return "CssTwoLevelSemanticTokenizer[]";
	}
}
