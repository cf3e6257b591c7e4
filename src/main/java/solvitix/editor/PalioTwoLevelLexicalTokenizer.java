/*
 * Turns one line of editor text into a token set for syntax highlighting, and maps token types to
 * style names. tokenizeLine copies the incoming paragraph state and splits the line into language
 * blocks with PreviewContextBlockFinder. BlockTokenizer then merges comment, Palio/paren and
 * JavaScript blocks and gives each block to a per-language method that appends tokens into the
 * shared paragraphFullContext. Any untokenized tail is padded with a token of the last type. The
 * end-of-line lexer contexts are copied into the result's state so the next line can resume from
 * them. getStyleName resolves a type first through the styleNames map, then through the
 * per-language ID ranges of TokenIDCorrector.
 */
package solvitix.editor;

import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.PreviewContextBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class PalioTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {

    /**
     * Exclusive upper bound for getStyleName: a type that is negative or at least this value is
     * rejected before any lookup.
     */
    protected final int tokenTypeCount = 68206;

    /**
     * Map of styles.
     */
    protected final HashMap<Integer, String> styleNames;

    /**
     * Created in the constructor and used by every tokenizeLine call for block merging and
     * per-language tokenization. Its methods write directly into paragraphFullContext.
     */
    protected BlockTokenizer blockTokenizer;


    /**
     * Token set for the line being tokenized. It is replaced by a new instance at the start of
     * each tokenizeLine call and is returned from it; addToken and the block tokenizer append to
     * it.
     */
    protected DefaultTokenSet<ParagraphContext> paragraphFullContext;
    /**
     * Working copy of the incoming line state that is passed to the block finder. Its contexts
     * after the scan are copied into the returned token set's state.
     */
    protected ParagraphContext lineParagraphContext;


    /**
     * Style-name constants through PalioLocalVariable are the strings getStyleName can return;
     * each constant's value is identical to its name.
     */
    public final static String NoLanguageDefault = "NoLanguageDefault";

    public final static String PalioDefault = "PalioDefault";

    public final static String HtmlDefault = "HtmlDefault";

    public final static String HtmlTagDefault = "HtmlTagDefault";

    public final static String JavaDefault = "JavaDefault";

    public final static String SuperPalioDefault = "SuperPalioDefault";

    public final static String JavaScriptDefault = "JavaScriptDefault";

    public final static String NestedJavaScriptDefault = "NestedJavaScriptDefault";

    public final static String PalioParameterDefault = "PalioParameterDefault";

    public final static String JavaKeyword = "JavaKeyword";

    public final static String JavaComment = "JavaComment";

    public final static String JavaScriptKeyword = "JavaScriptKeyword";

    public final static String JavaScriptMethod = "JavaScriptMethod";

    public final static String JavaScriptComment = "JavaScriptComment";

    public final static String TagMarker = "TagMarker";

    public final static String HtmlTag = "HtmlTag";

    public final static String HtmlAttribute = "HtmlAttribute";

    public final static String HtmlComment = "HtmlComment";

    public final static String PalioComment = "PalioComment";

    public final static String PalioOperator = "PalioOperator";

    public final static String PalioTypes = "PalioTypes";

    public final static String PalioObjectReference = "PalioObjectReference";

    public final static String PalioObjectCode = "PalioObjectCode";

    public final static String PalioMethod = "PalioMethod";

    public final static String PalioParameterDate = "PalioParameterDate";

    public final static String PalioParameterNumber = "PalioParameterNumber";

    public final static String PalioParameterComma = "PalioParameterComma";

    public final static String PalioParameterKeyword = "PalioParameterKeyword";

    public final static String PalioGlobalVariable = "PalioGlobalVariable";

    public final static String PalioLocalVariable = "PalioLocalVariable";

    /**
     * Returns a copy of the collected tokens and clears the collected ones.
     *
     * @return copy of the collected tokens.
     */
    protected final DefaultTokenSet getParagraphFullContext() {
        // Copying before clearing hands the caller a snapshot while the shared set is emptied for
        // further collection. Reversing the two steps would return an empty copy.
        DefaultTokenSet _paragraphFullContext = paragraphFullContext.copy();
        paragraphFullContext.clear();
        return _paragraphFullContext;
    }

    @SuppressWarnings("unchecked")
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length) {
        ParagraphContext paragraphContext;
        // A null context means there is no stored state from a previous line, so scanning starts
        // from a fresh BROWSER-side context with empty stacks.
        if (lineContext == null) {
            paragraphContext = new ParagraphContext();
        } else {
            paragraphContext = lineContext;
        }
        // A fresh token set per call, so tokens from the previous line never leak into this one.
        paragraphFullContext = new DefaultTokenSet();
        // The copy constructor builds new lists, so pushes and pops made while scanning this line
        // leave the caller's stored state unchanged.
        lineParagraphContext = new ParagraphContext(paragraphContext);

        // find blocks in the text
        LanguageBlockContainer blocks = new PreviewContextBlockFinder().findBlocks(lineParagraphContext, text, offset, length, TokenIDCorrector.HTML_ID);
        // Turn comment blocks into comment tokens.
        blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);

        // The joins run after comment conversion and before the no-language pass below, so blocks
        // produced by merging are also retyped if they lack a language.
        blockTokenizer.joinPalioAndParenBlocks(blocks);
        blockTokenizer.joinJavaScriptBlocks(blocks);

        // Blocks without language are shown as HTML
        int j = blocks.size();
        // Every block still without a language becomes HTML_ID. HTML_ID has no branch in
        // tokenizeBlocks, so such a block ends up as one plain token of its full length.
        for (int i = 0; i < j; i++) {
            if (blocks.get(i).getLanguageType() == TokenIDCorrector.NO_LANGUAGE_ID) {
                blocks.get(i).setLanguageType(TokenIDCorrector.HTML_ID);
            }
        }

        tokenizeBlocks(text, blocks);

        // Pads whatever part of the line the tokens did not reach. For example, with length 40 and
        // the last token ending at offset 32, an 8-character token is added; with no tokens at
        // all, the whole length is padded.
        int addDefaultTokenLength = length;
        if (paragraphFullContext.getTokenCount() > 0) {
            addDefaultTokenLength -= paragraphFullContext.getTokenEndOffset(paragraphFullContext.getTokenCount() - 1);
        }
        if (addDefaultTokenLength > 0) {
            int lastType;
            // The pad continues the last token's type, or uses NO_LANGUAGE_ID when the set is
            // empty. An empty line (length 0) gets no pad and no tokens.
            if (paragraphFullContext.getTokenCount() > 0) {
                lastType = paragraphFullContext.getTokenType(paragraphFullContext.getTokenCount() - 1);
            } else {
                lastType = TokenIDCorrector.NO_LANGUAGE_ID;
            }
            paragraphFullContext.safeAddToken(addDefaultTokenLength, lastType);
        }
        // The state may not have been set by the block tokenizers, so one is created before the
        // context fields are copied into it.
        if(paragraphFullContext.getState() == null){
            paragraphFullContext.setState(new ParagraphContext());
        }
        // The setters store the lists by reference, so the returned state shares its stacks with
        // lineParagraphContext. The next call replaces that field, and setEscapeChar stores a
        // clone of the array.
        paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
        paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
        paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());
        return paragraphFullContext;
    }


    /**
     * Emits one token per block with the block's length and language type and does no inner
     * tokenization, in contrast to tokenizeBlocks.
     */
    private void testTokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
            paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
        }
    }

    /**
     * Blocks are handled in order, so tokens stay contiguous. PALIO, PALIO_PARAMETER, HTML_TAG,
     * JAVA, both JavaScript kinds and SUPER_PALIO go to their BlockTokenizer method; any other
     * type becomes a single token of the block's length and type.
     */
    private void tokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
            if (block.getLanguageType() == TokenIDCorrector.PALIO_ID) {
                blockTokenizer.tokenizePalioBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == TokenIDCorrector.PALIO_PARAMETER_ID) {
                blockTokenizer.tokenizePalioParameterBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == TokenIDCorrector.HTML_TAG_ID) {
                blockTokenizer.tokenizeHtmlTagBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == TokenIDCorrector.JAVA_ID) {
                blockTokenizer.tokenizeJavaBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == TokenIDCorrector.JAVA_SCRIPT_ID || block.getLanguageType() == TokenIDCorrector.NESTED_JAVA_SCRIPT_ID) {
                blockTokenizer.tokenizeJavaScriptBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == TokenIDCorrector.SUPER_PALIO_ID) {
                blockTokenizer.tokenizeSuperPalioBlock(text, block, paragraphFullContext);
            } else {
                paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
            }
        }
    }

    /**
     * Exact map entries win over range defaults. The range tests are strict on both ends, so a
     * type equal to a MIN or MAX id gets "Default" unless it is mapped. The nested JavaScript
     * range shares JavaScriptDefault, while NESTED_JAVA_SCRIPT_ID itself maps to
     * NestedJavaScriptDefault.
     */
    public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
        if (tokenType < 0 || tokenType >= tokenTypeCount) {
            throw new IllegalArgumentException("Bad token type");
        }

        String styleName = styleNames.get(tokenType);
        if (styleName == null) {
            if (tokenType < TokenIDCorrector.PALIO_MAX_ID && tokenType > TokenIDCorrector.PALIO_MIN_ID) {
                styleName = PalioDefault;
            } else if (tokenType < TokenIDCorrector.PALIO_PARAMETER_MAX_ID && tokenType > TokenIDCorrector.PALIO_PARAMETER_MIN_ID) {
                styleName = PalioParameterDefault;
            } else if (tokenType < TokenIDCorrector.HTML_MAX_ID && tokenType > TokenIDCorrector.HTML_MIN_ID) {
                styleName = HtmlDefault;
            } else if (tokenType < TokenIDCorrector.JAVA_MAX_ID && tokenType > TokenIDCorrector.JAVA_MIN_ID) {
                styleName = JavaDefault;
            } else if (tokenType < TokenIDCorrector.JAVA_SCRIPT_MAX_ID && tokenType > TokenIDCorrector.JAVA_SCRIPT_MIN_ID) {
                styleName = JavaScriptDefault;
            } else if (tokenType < TokenIDCorrector.NESTED_JAVA_SCRIPT_MAX_ID && tokenType > TokenIDCorrector.NESTED_JAVA_SCRIPT_MIN_ID) {
                styleName = JavaScriptDefault;
            } else if (tokenType < TokenIDCorrector.SUPER_PALIO_MAX_ID && tokenType > TokenIDCorrector.SUPER_PALIO_MIN_ID) {
                styleName = SuperPalioDefault;
            } else {
                styleName = "Default";
            }
        }

        return styleName;
    }

    /**
     * Reports Integer.MAX_VALUE to the framework, while getStyleName still rejects types at or
     * above tokenTypeCount.
     */
    public final int getMaxTokenType() {
        return Integer.MAX_VALUE;
    }


    /**
     * Fills the style map and then creates the block tokenizer. PALIO_PARAMETER_ID maps to
     * "StringDefault", so the PalioParameterDefault range fallback applies only to other ids
     * inside the parameter range.
     */
    public PalioTwoLevelLexicalTokenizer() {
        styleNames = new HashMap<Integer, String>(80);

        styleNames.put(TokenIDCorrector.NO_LANGUAGE_ID, NoLanguageDefault);

        styleNames.put(TokenIDCorrector.HTML_ID, HtmlDefault);
        styleNames.put(TokenIDCorrector.HTML_TAG_ID, HtmlTagDefault);

        styleNames.put(TokenIDCorrector.JAVA_ID, JavaDefault);

        styleNames.put(TokenIDCorrector.PALIO_ID, PalioDefault);
        styleNames.put(TokenIDCorrector.PALIO_PARAMETER_ID, "StringDefault");

        styleNames.put(TokenIDCorrector.SUPER_PALIO_ID, SuperPalioDefault);

        styleNames.put(TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID, "StringDefault");
        styleNames.put(TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID, "StringDefault");
        styleNames.put(TokenIDCorrector.SINGLE_QUOTE_STRING_ID, "StringDefault");
        styleNames.put(TokenIDCorrector.REGEX_ID, "RegexDefault");

        styleNames.put(TokenIDCorrector.JAVA_SCRIPT_ID, JavaScriptDefault);
        styleNames.put(TokenIDCorrector.NESTED_JAVA_SCRIPT_ID, NestedJavaScriptDefault);
        styleNames.put(TokenIDCorrector.BRACE_BLOCK_ID, "corrector");

        // Exact token types below override the range defaults in getStyleName. Several types share
        // one style; for example, three separate types each map to TagMarker.
        styleNames.put(22076, JavaComment);
        styleNames.put(22130, JavaKeyword);

        styleNames.put(2244, TagMarker);
        styleNames.put(2245, TagMarker);
        styleNames.put(2246, TagMarker);

        styleNames.put(2139, HtmlTag);
        styleNames.put(2232, HtmlAttribute);
        styleNames.put(2016, HtmlComment);

        styleNames.put(28094, PalioComment);
        styleNames.put(28160, PalioOperator);
        styleNames.put(28108, PalioTypes);
        styleNames.put(28100, PalioObjectReference);
        styleNames.put(28101, PalioObjectCode);
        styleNames.put(28125, PalioMethod);
        styleNames.put(28126, PalioMethod);
        styleNames.put(28129, PalioGlobalVariable);
        styleNames.put(28128, PalioLocalVariable);

        // This group maps to the same Palio styles as the group above, so tokens of either group
        // with these roles are styled identically.
        styleNames.put(8034, PalioComment);
        styleNames.put(8071, PalioOperator);
        styleNames.put(8088, PalioTypes);
        styleNames.put(8040, PalioObjectReference);
        styleNames.put(8041, PalioObjectCode);
        styleNames.put(8045, PalioMethod);
        styleNames.put(8046, PalioMethod);
        styleNames.put(8049, PalioGlobalVariable);
        styleNames.put(8048, PalioLocalVariable);

        styleNames.put(26104, PalioTypes);
        styleNames.put(26108, PalioParameterDate);
        styleNames.put(26111, PalioParameterKeyword);
        styleNames.put(26110, PalioParameterNumber);
        styleNames.put(26127, PalioParameterComma);

        styleNames.put(30180, TagMarker);
        styleNames.put(30181, TagMarker);
        styleNames.put(30179, TagMarker);

        styleNames.put(30100, HtmlTag);
        styleNames.put(30158, JavaScriptKeyword);
        styleNames.put(30101, JavaScriptComment);
        styleNames.put(30167, PalioParameterNumber);

        // Must stay non-null, since tokenizeLine calls it without a check.
        blockTokenizer = new BlockTokenizer();
    }

    /**
     * Safety method which checks length.
     */
    protected void addToken(int length, int type){
        // Zero or negative lengths are skipped, so callers can pass a computed difference such as
        // end minus start without checking it first.
        if(length > 0){
            paragraphFullContext.safeAddToken(length, type);
        }
    }

    public String toString() {
        return "PalioTwoLevelLexicalTokenizer[]";
    }

}
