/*
 * Finds the extent of a Groovy triple-quoted string, whether it opens in this range or was left
 * open by an earlier paragraph. TRIPLE_STRING_ID is pushed onto the shared ParagraphContext when
 * the string opens and popped when the closing quotes are found. After the close, the rest of the
 * range goes back to GroovyLanguageBlockFinder. If no closing quotes appear, the string runs to
 * the end of the range and the context stays pushed for the next paragraph.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.TokenIDCorrector;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class TripleStringBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        int blockStartOffset = 0;
        int blockLength = 0;
        int processedBlockType = TokenIDCorrector.NO_LANGUAGE_ID;
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        // When resuming an open string, quotes right at offset close it at once, giving a block of
        // exactly three characters.
        if (!paragraphContext.getContextType()) {
            if (paragraphContext.getLastContextOnServer() == TokenIDCorrector.TRIPLE_STRING_ID) {
                processedBlockType = TokenIDCorrector.TRIPLE_STRING_ID;
                blockStartOffset = offset;

                if (isTripleStringEnd(array, offset, offset + length)) {
                    blockStartOffset = offset;
                    blockLength = blockLength + 3;
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.TRIPLE_STRING_ID));
                    paragraphContext.removeContext();
                    blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, array, offset + blockLength, length - blockLength, objectType));
                    return blocks;
                }
            }
        }
        int _end = offset + length;
        for (int a = offset; a < _end; a++) {
            // A fresh scan expects the range to begin at the opener, as SimpleGroovyBlockFinder
            // passes it. The opener's three characters are counted, and a skips past them.
            if (processedBlockType == TokenIDCorrector.NO_LANGUAGE_ID && isTripleStringStart(array, a, _end)) {
                blockStartOffset = a;
                blockLength = 3;
                a = a + 2;
                processedBlockType = TokenIDCorrector.TRIPLE_STRING_ID;
                paragraphContext.setLastContextType(ParagraphContext.SERVER);
                if (paragraphContext.getLastContextOnServer() != TokenIDCorrector.TRIPLE_STRING_ID) {
                    paragraphContext.addContext(TokenIDCorrector.TRIPLE_STRING_ID);
                }

                continue;
            }

            if (processedBlockType == TokenIDCorrector.TRIPLE_STRING_ID) {
                // For """ab""" at offset 0, the opener gives length 3, a and b bring it to 5, and
                // the closing quotes at index 5 make the block (0, 8).
                if (isTripleStringEnd(array, a, _end)) {
                    blockLength += 3;
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.TRIPLE_STRING_ID));
                    paragraphContext.removeContext();
                    blockStartOffset = getLastLanguageBlockEndOffset(blocks);
                    blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, array, blockStartOffset, offset + length - blockStartOffset, objectType));
                    return blocks;
                }
                blockLength++;
            }
        }
        blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.TRIPLE_STRING_ID));
        return blocks;
    }

    /**
     * The third argument is an exclusive end index, not a length. With end 10, an opener is found
     * at 7 but never at 8, where fewer than three characters remain.
     */
    public static boolean isTripleStringStart(char[] text, int offset, int length) {
        if (length - offset >= 3) {
            if (text[offset] == '\"' && text[offset + 1] == '\"' && text[offset + 2] == '\"') {
                return true;
            }
        }
        return false;

    }

    /**
     * This is the same test as the opener, since both delimiters are three double quotes.
     */
    public static boolean isTripleStringEnd(char[] text, int offset, int length) {
        if (length - offset >= 3) {
            if (text[offset] == '\"' && text[offset + 1] == '\"' && text[offset + 2] == '\"') {
                return true;
            }
        }
        return false;

    }



}
