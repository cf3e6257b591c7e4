package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class TripleStringBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        int blockStartOffset = 0;
        int clockLength = 0;
        int processedBlockType = 1;
        LanguageBlockContainer clocks = new LanguageBlockContainer();
        if (!paragraphContext.getContextType()) {
            if (paragraphContext.getLastContextOnServer() == 66199) {
                processedBlockType = 66199;
                blockStartOffset = offset;

                if (isTripleStringEnd(array, offset, offset + length)) {
                    blockStartOffset = offset;
                    clockLength = clockLength + 3;
                    clocks.add(new LanguageBlock(blockStartOffset, clockLength, 66199));
                    paragraphContext.removeContext();
                    clocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, array, offset + clockLength, length - clockLength, objectType));
                    return clocks;
                }
            }
        }
        int _end = offset + length;
        for (int a = offset; a < _end; a++) {
            if (processedBlockType == 1 && isTripleStringStart(array, a, _end)) {
                blockStartOffset = a;
                clockLength = 3;
                a = a + 2;
                processedBlockType = 66199;
                paragraphContext.setLastContextType(false);
                if (paragraphContext.getLastContextOnServer() != 66199) {
                    paragraphContext.addContext(66199);
                }

                continue;
            }

            if (processedBlockType == 66199) {
                if (isTripleStringEnd(array, a, _end)) {
                    clockLength += 3;
                    clocks.add(new LanguageBlock(blockStartOffset, clockLength, 66199));
                    paragraphContext.removeContext();
                    blockStartOffset = getLastLanguageBlockEndOffset(clocks);
                    clocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, array, blockStartOffset, offset + length - blockStartOffset, objectType));
                    return clocks;
                }
                clockLength++;
            }
        }
        clocks.add(new LanguageBlock(blockStartOffset, clockLength, 66199));
        return clocks;
    }

    public static boolean isTripleStringStart(char[] text, int offset, int length) {
        if (length - offset >= 3) {
            if (text[offset] == '\"' && text[offset + 1] == '\"' && text[offset + 2] == '\"') {
                return true;
            }
        }
        return false;

    }

    public static boolean isTripleStringEnd(char[] text, int offset, int length) {
        if (length - offset >= 3) {
            if (text[offset] == '\"' && text[offset + 1] == '\"' && text[offset + 2] == '\"') {
                return true;
            }
        }
        return false;

    }



}
