package solvitix.editor;

import torn.editor.syntax.TokenSet;

/**
 * The tokenizer of JavaScript objects: a Palio object whose text starts inside a script element,
 * so that all of it is script, with Palio code.
 */
public class JavaScriptTwoLevelSemanticTokenizer extends PalioTwoLevelSemanticTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length) {
        if (lineContext == null) {
            lineContext = new ParagraphContext();
            lineContext.addBrowserLexerContext(30091);
        }
        return super.tokenizeLine(lineContext, text, offset, length);
    }

    public String toString() {
        return "JavaScriptTwoLevelSemanticTokenizer[]";
    }

}
