/*
 * Marks SuperPalio code as blocks of type 28085 and tracks brace nesting on the server context
 * stack. Each inner '{' pushes 52157 above the SuperPalio context and each '}' pops one entry, so
 * the block stays open over lines until a '}' finds 28085 on top.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

/**
 * SuperPalio code from <code>${</code> to the matching '}': Palio written without the '$'.
 * The braces inside are kept on the server above the SuperPalio context.
 */
public class SuperPalioBlockFinder extends BlockFinder {

    @Override
    public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        int end = offset + length;
        int a = offset;
        int context = paragraphContext.getLastContextOnServer();
        // The "${" is skipped only on a fresh start; a line whose server top is 28085, or is 52157
        // with no browser context after the brace, goes on with an open block.
        if (context != 28085 && (context != 52157 || paragraphContext.isBrowserContextAfterBraceOpen())) {
            paragraphContext.setLastContextType(ParagraphContext.SERVER);
            paragraphContext.forceAddSuperPalioContext(28085);
            a += 2;
        }
        for (; a < end; a++) {
            if (array[a] == '"') {
                addBlock(blocks, offset, a - offset, 28085);
                blocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, array, a, end - a, objectType));
                return blocks;
            } else if (startsWith(array, a, end, "//")) {
                // Everything from "//" to the end of the line stays in this block, so braces there
                // are not counted.
                break;
            } else if (array[a] == '{') {
                paragraphContext.forceAddBraceContext(52157);
            } else if (array[a] == '}') {
                // The top is read before the pop: in "${ a { b } }" the first '}' pops 52157 and
                // the scan goes on, while the second '}' finds 28085 and closes the block.
                boolean superPalioEnd = paragraphContext.getLastContextOnServer() == 28085;
                paragraphContext.removeLastContextFromServer();
                if (superPalioEnd) {
                    addBlock(blocks, offset, a + 1 - offset, 28085);
                    blocks.addAll(languageFinder(objectType).findBlocks(paragraphContext, array, a + 1, end - a - 1, objectType));
                    return blocks;
                }
            }
        }
        addBlock(blocks, offset, length, 28085);
        return blocks;
    }

}
