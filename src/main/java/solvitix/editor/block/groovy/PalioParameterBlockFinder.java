/*
 * Marks a Palio parameter list as one block of type 26079, from "$[" to the first ']'. The type
 * stays on the server context while the list runs over lines, and the rest of the line after ']'
 * goes to the object's language finder.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

/**
 * Palio parameters from <code>$[</code> to ']': typed values such as
 * <code>$[Long 12, Date 2008-01-31, null]</code>.
 */
public class PalioParameterBlockFinder extends BlockFinder {

    @Override
    public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        int end = offset + length;
        int a = offset;
        // A line that starts inside an open list finds 26079 already on top; otherwise the context
        // is pushed and the two characters "$[" are skipped.
        if (paragraphContext.getLastContextOnServer() != 26079) {
            paragraphContext.setLastContextType(ParagraphContext.SERVER);
            paragraphContext.addServerLexerContext(26079);
            a += 2;
        }
        for (; a < end; a++) {
            // Brackets do not nest: the first ']' ends the list, e.g. "$[Long 12]x" gives a block
            // of length 10.
            if (array[a] == ']') {
                paragraphContext.removeLastContextFromServer();
                addBlock(blocks, offset, a + 1 - offset, 26079);
                blocks.addAll(languageFinder(objectType).findBlocks(paragraphContext, array, a + 1, end - a - 1, objectType));
                return blocks;
            }
        }
        addBlock(blocks, offset, length, 26079);
        return blocks;
    }

}
