/*
 * Retypes and merges the blocks of a line, then cuts each block into styled tokens, with one
 * tokenize method per block language writing into a DefaultTokenSet. Each tokenize method moves a
 * cursor through its block, picks one token id per step from the current character, and passes the
 * step's length and id to add. begin, add and end share the fields tokens, lastType and
 * lastLength: begin binds the output set, add extends a run while the id stays the same, and end
 * writes the last run. The comment and join methods only change blocks in a LanguageBlockContainer
 * and leave the token state alone.
 */
package solvitix.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

import torn.editor.syntax.DefaultTokenSet;

/**
 * Cuts language blocks into tokens. A token id is the language's MIN_ID (see TokenIDCorrector)
 * plus the number of its class, as the style tables of the tokenizers name them, or the bare
 * language id for its default text. Neighbouring tokens of one id are joined.
 */
public class BlockTokenizer {

    /**
     * Besides Java words the set holds def, as, in and trait, so Groovy text gets them as keywords
     * too.
     */
    private static final Set<String> JAVA_KEYWORDS = words("abstract as assert boolean break byte case catch char"
        + " class const continue def default do double else enum extends false final finally float for goto if"
        + " implements import in instanceof int interface long native new null package private protected public"
        + " return short static strictfp super switch synchronized this throw throws trait transient true try"
        + " var void volatile while");

    private static final Set<String> JAVA_SCRIPT_KEYWORDS = words("break case catch class const continue debugger"
        + " default delete do else export extends false finally for function if import in instanceof let new"
        + " null return super switch this throw true try typeof undefined var void while with yield");

    private static final Set<String> PALIO_TYPES = words("Long Integer Double BigDecimal String Boolean Date"
        + " Object null true false");

    private static final Set<String> PARAMETER_KEYWORDS = words("null true false");

    /** CSS properties, by the part of their name before the first '-'. */
    private static final Set<String> CSS_KEYWORDS = words("align animation background border bottom box caption"
        + " clear clip color content cursor direction display empty flex float font grid height justify left"
        + " letter line list margin max min opacity order outline overflow padding page position quotes right"
        + " table text top transform transition vertical visibility white width word z");

    /**
     * '%' is here because tokenizeCssBlock reads a number's suffix as letters and '%'.
     */
    private static final Set<String> CSS_UNITS = words("px em ex rem pt pc cm mm in deg s ms %");

    // Palio token classes: default, comment, object reference, object code, method,
    // module method, local variable, global variable, operator, types
    private static final int[] PALIO = {8025, 8034, 8040, 8041, 8045, 8046, 8048, 8049, 8071, 8088};
    /**
     * The SuperPalio ids, position for position in the class order given for PALIO;
     * tokenizePalioCode tells the tables apart by reference, not by content.
     */
    private static final int[] SUPER_PALIO = {28085, 28094, 28100, 28101, 28125, 28126, 28128, 28129, 28160, 28108};

    /**
     * Used for quoted values in parameter blocks and for attribute values inside a script start
     * tag.
     */
    private static final int STRING = 14043;

    private DefaultTokenSet<ParagraphContext> tokens;
    /**
     * The pending run's id and length; end writes it as one token and clears the length, and the
     * id carries over into the next block.
     */
    private int lastType;
    private int lastLength;

    private static Set<String> words(String words) {
        // Splits on single spaces only, so a double space in a list would add an empty word to the
        // set.
        return new HashSet<String>(Arrays.asList(words.split(" ")));
    }

    /**
     * Gives comment blocks the comment token of their language.
     */
    public void changeCommentBlocksIntoCommentTokens(LanguageBlockContainer blocks) {
        // Types outside the switch are left as they are; 10031, the context
        // PalioMultiLineCommentBlockFinder keeps, and 12037 become 8034, the comment id in PALIO.
        for (LanguageBlock block : blocks) {
            switch (block.getLanguageType()) {
                case 6019:
                    block.setLanguageType(2016);
                    break;
                case 10031:
                case 12037:
                    block.setLanguageType(8034);
                    break;
                case 34103:
                case 36109:
                    block.setLanguageType(22076);
                    break;
                case 38115:
                case 40121:
                    block.setLanguageType(30101);
                    break;
                case 60181:
                    block.setLanguageType(58184);
                    break;
            }
        }
    }

    public void joinPalioAndParenBlocks(LanguageBlockContainer blocks) {
        join(blocks, 8025, 56169);
    }

    public void joinJavaScriptBlocks(LanguageBlockContainer blocks) {
        join(blocks, 30091, 32097);
    }

    /**
     * Joins neighbouring blocks of the two types into blocks of the first.
     */
    private static void join(LanguageBlockContainer blocks, int type, int otherType) {
        // Walks backwards, so after block i is folded into i-1 the next step compares the merged
        // block with i-2; blocks typed 8025, 56169, 8025 at 0+3, 3+2, 5+4 become one 8025 block at
        // 0, length 9.
        for (int i = blocks.size() - 1; i > 0; i--) {
            LanguageBlock previous = blocks.get(i - 1);
            LanguageBlock block = blocks.get(i);
            if ((previous.getLanguageType() == type || previous.getLanguageType() == otherType)
                    && (block.getLanguageType() == type || block.getLanguageType() == otherType)) {
                // A plain sum of lengths, which holds because a finder's blocks cover the text
                // without gaps.
                blocks.set(i - 1, new LanguageBlock(previous.getStartOffset(), previous.getBlockLenth() + block.getBlockLenth(), type));
                blocks.remove(i);
            }
        }
    }

    public void tokenizePalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        tokenizePalioCode(text, block, out, PALIO);
    }

    public void tokenizeSuperPalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        tokenizePalioCode(text, block, out, SUPER_PALIO);
    }

    /**
     * Palio code: $name and $module.method, $@local and $#global, $( object.code ), $+ and other
     * operators, type names. SuperPalio code is the same without the '$', with its own comments.
     */
    private void tokenizePalioCode(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out, int[] ids) {
        boolean superPalio = ids == SUPER_PALIO;
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        begin(out);
        while (a < end) {
            int start = a;
            int type = ids[0];
            // dollar is set only when a character follows the '$'; b points past it, while start
            // stays on the '$', so most tokens include it.
            boolean dollar = text[a] == '$' && a + 1 < end;
            int b = dollar ? a + 1 : a;
            char c = text[b];
            if (superPalio && (BlockFinder.startsWith(text, a, end, "//") || BlockFinder.startsWith(text, a, end, "/*"))) {
                a = text[a + 1] == '/' ? end : find(text, a + 2, end, "*/");
                type = ids[1];
            } else if ((c == '@' || c == '#') && b + 1 < end && Character.isJavaIdentifierStart(text[b + 1])) {
                // "$@count" is one local-variable token of 7 characters, '$' and '@' included.
                a = word(text, b + 1, end, false);
                type = c == '@' ? ids[6] : ids[7];
            } else if (dollar && c == '(') {
                // "$(" is its own token; start then moves past it, so in "$(site.menu)" the 9
                // characters "site.menu" get ids[3] and ")" is left for the next step.
                add(2, ids[2]);
                start = a = b + 1;
                while (a < end && (Character.isJavaIdentifierPart(text[a]) || text[a] == '.' || text[a] == '/')) {
                    a++;
                }
                type = ids[3];
            } else if (Character.isJavaIdentifierStart(c)) {
                a = word(text, b, end, true);
                // After a '$' any name is a method: "$get" gives ids[4], "$html.link" with its dot
                // gives ids[5]; SuperPalio names need a following '('.
                if (dollar || (superPalio && a < end && text[a] == '(')) {
                    type = new String(text, b, a - b).indexOf('.') < 0 ? ids[4] : ids[5];
                } else if (PALIO_TYPES.contains(new String(text, b, a - b))) {
                    type = ids[9];
                }
            } else if ((dollar || superPalio) && "+-*/%=<>!&|".indexOf(c) >= 0) {
                // The cursor restarts at b but start still holds the '$', so "$+" is one operator
                // token of 2 characters.
                a = b;
                while (a < end && "+-*/%=<>!&|".indexOf(text[a]) >= 0) {
                    a++;
                }
                type = ids[8];
            } else {
                // A '$' that starts nothing is one default character; the next step reads what
                // followed it.
                a++;
            }
            add(a - start, type);
        }
        end();
    }

    /**
     * Typed values: $[Long 12, Date 2008-01-31, "text", null].
     */
    public void tokenizePalioParameterBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        begin(out);
        while (a < end) {
            int start = a;
            int type = 26085;
            char c = text[a];
            if (c == ',') {
                a++;
                type = 26127;
            } else if (c == '"') {
                // No escapes: the string ends at the next '"', or at the block end.
                a = find(text, a + 1, end, "\"");
                type = STRING;
            } else if (Character.isDigit(c) || (c == '-' && a + 1 < end && Character.isDigit(text[a + 1]))) {
                a++;
                while (a < end && (Character.isDigit(text[a]) || text[a] == '.' || text[a] == '-')) {
                    a++;
                }
                // Digits, dots and '-' are read as one run, then the pattern decides: "2008-01-31"
                // gives 26108, "12" or "-3.5" gives 26110.
                type = new String(text, start, a - start).matches("\\d{4}-\\d\\d-\\d\\d") ? 26108 : 26110;
            } else if (Character.isJavaIdentifierStart(c)) {
                a = word(text, a, end, false);
                String word = new String(text, start, a - start);
                // PARAMETER_KEYWORDS is checked first, so null, true and false, which PALIO_TYPES
                // also holds, get 26111, while "Long" gets 26104.
                type = PARAMETER_KEYWORDS.contains(word) ? 26111 : PALIO_TYPES.contains(word) ? 26104 : 26085;
            } else {
                a++;
            }
            add(a - start, type);
        }
        end();
    }

    /**
     * An HTML tag, or a piece of one: markers, the tag name, attribute names.
     */
    public void tokenizeHtmlTagBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        boolean tagName = false;
        begin(out);
        while (a < end) {
            int start = a;
            int type = 2013;
            // The two-character markers are tested before the single '<' and '>' so that "</" is
            // not split.
            if (BlockFinder.startsWith(text, a, end, "</") || BlockFinder.startsWith(text, a, end, "/>")) {
                a += 2;
                type = 2245;
            } else if (text[a] == '<' || text[a] == '>') {
                a++;
                type = text[start] == '<' ? 2244 : 2246;
            } else if (Character.isLetter(text[a]) || text[a] == '!') {
                // '!', '-', '_' and ':' count as name characters, so "!DOCTYPE" and "xml:lang"
                // stay one word each.
                while (a < end && (Character.isLetterOrDigit(text[a]) || "!-_:".indexOf(text[a]) >= 0)) {
                    a++;
                }
                type = tagName ? 2139 : 2232;
            } else {
                a++;
            }
            add(a - start, type);
            // Only the token right after '<' or "</" is a tag name: "<a href" gives "a" 2139 and
            // "href" 2232, but in "< a" the space clears the flag. "/>" starts with '/', so it
            // sets nothing.
            tagName = (type == 2244 || type == 2245) && text[start] == '<';
        }
        end();
    }

    public void tokenizeJavaBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        begin(out);
        while (a < end) {
            int start = a;
            int type = 22067;
            // Words are read without dots, so in "this.x" only "this" is a keyword; other
            // characters keep 22067 and add joins them into one run.
            if (Character.isJavaIdentifierStart(text[a])) {
                a = word(text, a, end, false);
                if (JAVA_KEYWORDS.contains(new String(text, start, a - start))) {
                    type = 22130;
                }
            } else {
                a++;
            }
            add(a - start, type);
        }
        end();
    }

    /**
     * Script code, with the script element's tags: "&lt;script" and "&lt;/script&gt;" stay tokens
     * of their own, the attributes of the start tag are HTML tags and their values strings.
     */
    public void tokenizeJavaScriptBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        boolean tag = false;
        begin(out);
        while (a < end) {
            int start = a;
            int type = 30097;
            // startsWith compares in lower case, so "<SCRIPT" matches too; tag is true from
            // "<script" to its closing '>'.
            if (BlockFinder.startsWith(text, a, end, "<script") || BlockFinder.startsWith(text, a, end, "</script>")) {
                // "</script>" has nine characters and "<script" seven; the second character tells
                // them apart.
                a += text[a + 1] == '/' ? 9 : 7;
                tag = text[start + 1] != '/';
                type = 30091;
            } else if (tag && (text[a] == '>' || text[a] == '"' || text[a] == '\'')) {
                // For <script type="x"> the tokens are "<script" 30091, " " 30097, "type" 30100,
                // "=" 30097, the quoted value STRING and ">" 30179; a quote keeps tag on, '>'
                // clears it.
                a = text[a] == '>' ? a + 1 : find(text, a + 1, end, String.valueOf(text[a]));
                tag = text[start] != '>';
                type = tag ? STRING : 30179;
            } else if (Character.isDigit(text[a])) {
                // Read with dots, so "3.14" and "0x1F" are each one number token.
                a = word(text, a, end, true);
                type = 30167;
            } else if (Character.isJavaIdentifierStart(text[a])) {
                a = word(text, a, end, false);
                // 30102 is the id PalioTwoLevelSemanticTokenizer retypes to 30159 when '(' follows
                // the word.
                type = tag ? 30100 : JAVA_SCRIPT_KEYWORDS.contains(new String(text, start, a - start)) ? 30158 : 30102;
            } else {
                a++;
            }
            add(a - start, type);
        }
        end();
    }

    /**
     * CSS: properties, numbers with their units, colours.
     */
    public void tokenizeCssBlock(char[] text, LanguageBlock block, DefaultTokenSet<ParagraphContext> out) {
        int a = block.getStartOffset();
        int end = a + block.getBlockLenth();
        begin(out);
        while (a < end) {
            int start = a;
            int type = 58175;
            char c = text[a];
            if (c == '#' && a + 1 < end && Character.digit(text[a + 1], 16) >= 0) {
                a = word(text, a + 1, end, false);
                // "#fff" and "#1a2b3c" are colours (58208); "#ffff" stays default.
                type = new String(text, start + 1, a - start - 1).matches("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}") ? 58208 : 58175;
            } else if (Character.isDigit(c) || (c == '.' && a + 1 < end && Character.isDigit(text[a + 1]))) {
                while (a < end && (Character.isDigit(text[a]) || text[a] == '.')) {
                    a++;
                }
                // The number is written at once so the unit gets its own id: "12px" gives "12"
                // 58210 and "px" 58206.
                add(a - start, 58210);
                start = a;
                while (a < end && (Character.isLetter(text[a]) || text[a] == '%')) {
                    a++;
                }
                // Without a suffix the unit string is empty and not in CSS_UNITS, so a zero-length
                // default step follows.
                type = CSS_UNITS.contains(new String(text, start, a - start)) ? 58206 : 58175;
            } else if (Character.isLetter(c) || c == '-' || c == '@') {
                while (a < end && (Character.isLetterOrDigit(text[a]) || text[a] == '-' || text[a] == '@')) {
                    a++;
                }
                String word = new String(text, start, a - start);
                // Only the part before the first '-' is looked up: "border-top-width" matches
                // "border", "-webkit-transition" has an empty first part and stays default;
                // "@media" counts through the '@'.
                type = word.startsWith("@") || CSS_KEYWORDS.contains(word.split("-", -1)[0]) ? 58190 : 58175;
            } else {
                a++;
            }
            add(a - start, type);
        }
        end();
    }

    private void begin(DefaultTokenSet<ParagraphContext> out) {
        tokens = out;
        // Only the length is reset; lastType is kept from the previous block.
        lastLength = 0;
    }

    private void add(int length, int type) {
        // A new id first writes the pending run, so neighbouring steps of one id become one token.
        if (type != lastType) {
            end();
            lastType = type;
        }
        lastLength += length;
    }

    private void end() {
        tokens.safeAddToken(lastLength, lastType);
        lastLength = 0;
    }

    /**
     * The end of the word at a: letters, digits and '_', with '.' too if dots.
     */
    private static int word(char[] text, int a, int end, boolean dots) {
        // With dots "html.link" is one word; without them reading stops at the '.'.
        while (a < end && (Character.isJavaIdentifierPart(text[a]) || (dots && text[a] == '.'))) {
            a++;
        }
        return a;
    }

    /**
     * Where the closer ends after a, or the end.
     */
    private static int find(char[] text, int a, int end, String closer) {
        for (; a < end; a++) {
            if (BlockFinder.startsWith(text, a, end, closer)) {
                return a + closer.length();
            }
        }
        return end;
    }

}
