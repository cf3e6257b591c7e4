package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * A block between an opener and a closer (comments and strings). Until the closer comes, its
 * language type stays on the server or the browser context, so the block goes on in the next
 * line. Without a closer the block ends with the line.
 */
public class DelimitedBlockFinder extends BlockFinder {

    private final String opener;
    private final String closer;
    private final int languageType;
    private final boolean contextType;
    private final boolean escapes;
    private final boolean palio;

    /**
     * @param contextType ParagraphContext.SERVER or BROWSER: where the open block is kept
     * @param escapes whether a backslash escapes the next character
     * @param palio whether Palio code may stand inside
     */
    public DelimitedBlockFinder(String opener, String closer, int languageType, boolean contextType, boolean escapes, boolean palio) {
        this.opener = opener;
        this.closer = closer;
        this.languageType = languageType;
        this.contextType = contextType;
        this.escapes = escapes;
        this.palio = palio;
    }

    @Override
    public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        int end = offset + length;
        int a = offset;
        if (getLastContext(paragraphContext) != languageType) {
            a += opener.length();
            if (closer != null) {
                addContext(paragraphContext);
            }
        }
        for (; a < end; a++) {
            BlockFinder finder = palio ? palioFinderAt(paragraphContext, array, a, end, objectType) : null;
            if (finder != null) {
                addBlock(blocks, offset, a - offset, languageType);
                blocks.addAll(finder.findBlocks(paragraphContext, array, a, end - a, objectType));
                return blocks;
            } else if (escapes && array[a] == '\\') {
                a++;
            } else if (closer != null && startsWith(array, a, end, closer)) {
                a += closer.length();
                addBlock(blocks, offset, a - offset, languageType);
                removeContext(paragraphContext);
                blocks.addAll(languageFinder(objectType).findBlocks(paragraphContext, array, a, end - a, objectType));
                return blocks;
            }
        }
        addBlock(blocks, offset, length, languageType);
        return blocks;
    }

    private int getLastContext(ParagraphContext paragraphContext) {
        return contextType == ParagraphContext.BROWSER ? paragraphContext.getLastContextOnBrowser() : paragraphContext.getLastContextOnServer();
    }

    private void addContext(ParagraphContext paragraphContext) {
        if (contextType == ParagraphContext.BROWSER) {
            paragraphContext.addBrowserLexerContext(languageType);
        } else {
            paragraphContext.setLastContextType(ParagraphContext.SERVER);
            paragraphContext.addServerLexerContext(languageType);
        }
    }

    private void removeContext(ParagraphContext paragraphContext) {
        if (contextType == ParagraphContext.BROWSER) {
            paragraphContext.removeLastContextFromBrowser();
        } else {
            paragraphContext.removeLastContextFromServer();
        }
    }

}
