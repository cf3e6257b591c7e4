/*
 * Adapts the SQL semantic tokenizer to the editor's per-line tokenizer and maps its style names
 * onto editor styles.
 */
package solvitix.editor;

import java.util.HashMap;
import java.util.Map;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * The SQL tokenizer as a document's tokenizer: each line on its own, its token classes coloured like
 * the editor's styles of the same kind (keywords, types, functions, operators, comments).
 */
public class SqlTokenizer implements Tokenizer<ParagraphContext> {

    /**
     * One shared end state for every line, so no SQL state carries over to the next line.
     */
    private static final ParagraphContext LINE_END = new ParagraphContext();
    /**
     * Maps a SQL style name to an editor style; both operator classes share PalioOperator.
     */
    private static final Map<String, String> styles = new HashMap<String, String>();

    static {
        styles.put(SqlLexicalTokenizer.SqlComment, "JavaComment");
        styles.put(SqlLexicalTokenizer.SqlCommonKeyword, "JavaKeyword");
        styles.put(SqlLexicalTokenizer.SqlDataTypes, "PalioTypes");
        styles.put(SqlLexicalTokenizer.SqlSystemFunctions, "PalioMethod");
        styles.put(SqlLexicalTokenizer.SqlOperatorsWords, "PalioOperator");
        styles.put(SqlLexicalTokenizer.SqlOtherWords, "PalioParameterKeyword");
        styles.put(SqlLexicalTokenizer.SqlOperators, "PalioOperator");
    }

    private final SqlSemanticTokenizer tokenizer = new SqlSemanticTokenizer();

    @SuppressWarnings("unchecked")
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext state, char[] text, int offset, int length) {
        // The incoming state is ignored: each line starts from lexer state 0, so a construct left
        // open on one line does not continue on the next.
        DefaultTokenSet<ParagraphContext> tokens = (DefaultTokenSet<ParagraphContext>) tokenizer.tokenizeLine(0, text, offset, length);
        tokens.setState(LINE_END);
        return tokens;
    }

    public String getStyleName(int tokenType) {
        String style = styles.get(tokenizer.getStyleName(tokenType));
        // A SQL style not in the map, or no style at all, falls back to Default.
        return style != null ? style : "Default";
    }

}
