/*
 * Scans Groovy code one character at a time, collecting plain code into one JAVA_ID block until a
 * comment or string opener appears. At that opener it closes the code block and passes the rest of
 * the range to the matching finder, appending that finder's blocks before returning. Each call
 * therefore yields at most one code block of its own. When scanning starts, the code context is
 * pushed onto the ParagraphContext unless it is already the latest server context.
 */
package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.TokenIDCorrector;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class SimpleGroovyBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        int blockStartOffset = offset;
        int blockLength = 0;
        int processedBlockType = TokenIDCorrector.NO_LANGUAGE_ID;
        // finding blocks in a loop
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        // When the previous paragraph ended inside code, scanning resumes in code at offset
        // without pushing the context again.
        if (!paragraphContext.getContextType()) {
            if (paragraphContext.getLastContextOnServer() == TokenIDCorrector.JAVA_ID) {
                processedBlockType = TokenIDCorrector.JAVA_ID;
            }
        }
        int _end = offset + length;
        // _end is the exclusive end of the range, and the opener tests receive it as their bound.
        for (int a = offset; a < _end; a++) {
            if (processedBlockType == TokenIDCorrector.NO_LANGUAGE_ID) {
                blockStartOffset = a;
                processedBlockType = TokenIDCorrector.JAVA_ID;
                if (paragraphContext.getLastContextOnServer() != TokenIDCorrector.JAVA_ID) {
                    paragraphContext.addContext(TokenIDCorrector.JAVA_ID);
                }
            }
            if (processedBlockType == TokenIDCorrector.JAVA_ID) {
                // Openers are tested in this order, so the Palio comment forms take precedence
                // over the Groovy ones. A triple quote is also matched before the plain
                // double-quote test can claim its first character.
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(array, a, _end)) {
                    // This code block has length zero when the opener is the first character;
                    // GroovyLanguageBlockFinder drops such blocks when it is the caller.
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks;
                }
                if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(array, a, _end)) {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks;
                }
                if (GroovyMultiLineCommentBlockFinder.isMultilineCommentStart(array, a, _end)) {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks;
                }
                if (GroovySingleLineCommentBlockFinder.isSingleLineCommentStart(array, a, _end)) {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks;
                }

                if (TripleStringBlockFinder.isTripleStringStart(array, a, _end)) {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new TripleStringBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks; // rest of block go into other finder
                }

                // For x = "a" at offset 0, four characters are counted first, so the code block is
                // (0, 4) and the three characters from the quote go to the double-quote finder.
                if (array[a] == '"') {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks; // rest of block go into other finder
                }

                if (array[a] == '\'') {
                    blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
                    blocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, array, a, offset + length - a, objectType));
                    return blocks; // rest of block go into other finder
                }
            }
            // blockLength counts every code character from blockStartOffset up to a.
            blockLength++;
        }
        // No opener was found, so the rest of the range is one code block; with length zero it is
        // an empty block at offset.
        blocks.add(new LanguageBlock(blockStartOffset, blockLength, TokenIDCorrector.JAVA_ID));
        return blocks;
    }
}
