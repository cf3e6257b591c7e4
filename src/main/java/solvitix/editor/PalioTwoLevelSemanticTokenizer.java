package solvitix.editor;

import torn.editor.syntax.TokenSet;

/**
 * The tokenizer of Palio objects. On top of the lexical tokens it marks the script names that
 * are called, a name followed by '(', as JavaScriptMethod.
 */
public class PalioTwoLevelSemanticTokenizer extends PalioTwoLevelLexicalTokenizer {

    public PalioTwoLevelSemanticTokenizer() {
        styleNames.put(30159, JavaScriptMethod);
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length) {
        TokenSet<ParagraphContext> tokens = super.tokenizeLine(lineContext, text, offset, length);
        for (int i = 0; i < tokens.getTokenCount() - 1; i++) {
            if (tokens.getTokenType(i) == 30102 && text[offset + tokens.getTokenEndOffset(i)] == '(') {
                tokens.setTokenType(i, 30159);
            }
        }
        return tokens;
    }

    public String toString() {
        return "PalioTwoLevelSemanticTokenizer[]";
    }

}
