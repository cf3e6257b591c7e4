package solvitix.editor;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * The tokenizer of a language without highlighting: each line is one Default token.
 */
public class EmptyTokenizer implements Tokenizer<ParagraphContext> {

    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length) {
        DefaultTokenSet<ParagraphContext> tokens = new DefaultTokenSet<ParagraphContext>();
        tokens.safeAddToken(length, 0);
        tokens.setState(new ParagraphContext());
        return tokens;
    }

    public String getStyleName(int tokenType) {
        return "Default";
    }

}
