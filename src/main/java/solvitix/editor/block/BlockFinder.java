package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.css.CssLanguageBlockFinder;
import solvitix.editor.block.groovy.DoubleStringWithNoPalioBlockFinder;
import solvitix.editor.block.groovy.GroovyLanguageBlockFinder;
import solvitix.editor.block.groovy.NestedPalioBlockFinder;
import solvitix.editor.block.groovy.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.groovy.PalioParameterBlockFinder;
import solvitix.editor.block.groovy.PalioSingleLineCommentBlockFinder;
import solvitix.editor.block.groovy.SuperPalioBlockFinder;

/**
 * Cuts a line into language blocks. A finder returns blocks that cover the text it is given
 * without gaps, keeps in the paragraph context what is left open at the end of the line, and
 * hands the rest of the line over to the finder of what follows.
 * <p>
 * Palio code may stand in any object: <code>$name(...)</code>, <code>$@local</code>,
 * <code>$#global</code>, <code>$(object.code)</code>, <code>$+(...)</code> and other operators,
 * <code>$[Type value, ...]</code> parameters, <code>${ ... }</code> SuperPalio code,
 * <code>$/* ... *&#47;</code> and <code>$//</code> comments, and <code>[ ... ]</code> inside
 * Palio code holds text of the object's own language again.
 */
public abstract class BlockFinder {

    /**
     * Finds the blocks of text[offset, offset+length).
     * @param objectType the object's base language: 2007 Palio, 22067 Groovy, 58175 CSS
     */
    public abstract List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType);

    protected int getLastLanguageBlockEndOffset(LanguageBlockContainer blocks) {
        LanguageBlock last = blocks.get(blocks.size() - 1);
        return last.getStartOffset() + last.getBlockLenth();
    }

    /**
     * The finder that goes on from the context in an object of the type.
     */
    protected static BlockFinder languageFinder(int objectType) {
        if (objectType == 22067) {
            return new GroovyLanguageBlockFinder();
        } else if (objectType == 58175) {
            return new CssLanguageBlockFinder();
        }
        return new PreviewContextBlockFinder();
    }

    /**
     * Goes on with the Palio code left open on the server or a string of the object's language
     * left open on the browser, or returns null when there is none.
     */
    protected static List<LanguageBlock> findOpenBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        BlockFinder finder;
        switch (paragraphContext.getLastContextOnServer()) {
            case 8025:
                finder = new NestedPalioBlockFinder();
                break;
            case 10031:
                finder = new PalioMultiLineCommentBlockFinder();
                break;
            case 14043:
                finder = new DoubleStringWithNoPalioBlockFinder();
                break;
            case 26079:
                finder = new PalioParameterBlockFinder();
                break;
            case 28085:
                finder = new SuperPalioBlockFinder();
                break;
            case 52157:
                finder = paragraphContext.isBrowserContextAfterBraceOpen() ? null : new SuperPalioBlockFinder();
                break;
            default:
                finder = null;
        }
        int context = paragraphContext.getLastContextOnBrowser();
        if (finder == null && (context == 16049 || context == 20061)) {
            finder = stringFinder(context == 16049 ? '"' : '\'');
        }
        return finder == null ? null : finder.findBlocks(paragraphContext, array, offset, length, objectType);
    }

    /**
     * The finder of a Palio comment, parameters or SuperPalio code that starts at pos, or null.
     */
    protected static BlockFinder palioBlockFinderAt(char[] array, int pos, int end) {
        if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(array, pos, end)) {
            return new PalioMultiLineCommentBlockFinder();
        } else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(array, pos, end)) {
            return new PalioSingleLineCommentBlockFinder();
        } else if (startsWith(array, pos, end, "${")) {
            return new SuperPalioBlockFinder();
        } else if (startsWith(array, pos, end, "$[")) {
            return new PalioParameterBlockFinder();
        }
        return null;
    }

    /**
     * The finder of the Palio code that starts at pos in text of the object's own language, or
     * null. A ']' that closes such text inside Palio code is taken off the context here: the
     * Palio code goes on with it.
     */
    protected static BlockFinder palioFinderAt(ParagraphContext paragraphContext, char[] array, int pos, int end, int objectType) {
        BlockFinder finder = palioBlockFinderAt(array, pos, end);
        if (finder == null && array[pos] == '$') {
            finder = new NestedPalioBlockFinder();
        } else if (finder == null && array[pos] == ']' && paragraphContext.getLastContextOnServer() == 52157) {
            paragraphContext.removeLastContextFromServer();
            finder = languageFinder(objectType);
        }
        return finder;
    }

    /**
     * A string of the object's own language, which may hold Palio code.
     */
    protected static BlockFinder stringFinder(char quote) {
        if (quote == '"') {
            return new DelimitedBlockFinder("\"", "\"", 16049, ParagraphContext.BROWSER, true, true);
        }
        return new DelimitedBlockFinder("'", "'", 20061, ParagraphContext.BROWSER, true, true);
    }

    /**
     * Adds the block unless it is empty.
     */
    protected static void addBlock(LanguageBlockContainer blocks, int startOffset, int length, int languageType) {
        if (length > 0) {
            blocks.add(new LanguageBlock(startOffset, length, languageType));
        }
    }

    /**
     * Whether the text (in lower case) stands at pos before end, in any case.
     */
    public static boolean startsWith(char[] array, int pos, int end, String text) {
        if (end - pos < text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.toLowerCase(array[pos + i]) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

}
