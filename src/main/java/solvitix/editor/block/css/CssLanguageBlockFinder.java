/*
 * Splits one line of a CSS object into typed blocks, and hands the rest of the line to the first
 * comment, string or Palio finder it meets. Blocks still open from earlier lines are handled
 * first, then a comment left open on the browser context, and only after that does the scan of
 * plain CSS text begin.
 */
package solvitix.editor.block.css;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DelimitedBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

/**
 * Cuts a line of a CSS object into CSS (58175), comments (60181, kept open on the browser over
 * lines), strings and Palio code.
 */
public class CssLanguageBlockFinder extends BlockFinder {

    @Override
    public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        // A non-null result from findOpenBlocks is taken as the answer for the whole line, so no
        // CSS scan runs.
        List<LanguageBlock> openBlocks = findOpenBlocks(paragraphContext, array, offset, length, 58175);
        if (openBlocks != null) {
            blocks.addAll(openBlocks);
            return blocks;
        }
        // The delimited finder sees 60181 already on top, so it skips no opener and goes on with
        // the comment from the line's first character.
        if (paragraphContext.getLastContextOnBrowser() == 60181) {
            blocks.addAll(commentFinder().findBlocks(paragraphContext, array, offset, length, 58175));
            return blocks;
        }
        int end = offset + length;
        for (int a = offset; a < end; a++) {
            BlockFinder finder = palioFinderAt(paragraphContext, array, a, end, 58175);
            if (finder == null && startsWith(array, a, end, "/*")) {
                finder = commentFinder();
            } else if (finder == null && (array[a] == '"' || array[a] == '\'')) {
                finder = stringFinder(array[a]);
            }
            if (finder != null) {
                // The CSS text before the match becomes one block, and the chosen finder owns
                // everything after it, which is why the method returns at once.
                addBlock(blocks, offset, a - offset, 58175);
                blocks.addAll(finder.findBlocks(paragraphContext, array, a, end - a, 58175));
                return blocks;
            }
        }
        addBlock(blocks, offset, length, 58175);
        return blocks;
    }

    private static BlockFinder commentFinder() {
        return new DelimitedBlockFinder("/*", "*/", 60181, ParagraphContext.BROWSER, false, false);
    }

}
