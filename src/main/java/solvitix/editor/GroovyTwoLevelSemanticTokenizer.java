package solvitix.editor;

/**
 * The tokenizer of Groovy objects. It has nothing to add to the lexical tokens yet.
 */
public class GroovyTwoLevelSemanticTokenizer extends GroovyTwoLevelLexicalTokenizer {

	public String toString() {
		return "GroovyTwoLevelSemanticTokenizer[]";
	}
}
