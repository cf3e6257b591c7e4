package solvitix.editor.block.groovy;

import java.util.Collections;
import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

public class GroovyLanguageBlockFinder extends BlockFinder {

    /**
     * Creates Groovy language blocks for the given source code, continuing the context
     * left open by the previous paragraph.
     */
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer clocks = new LanguageBlockContainer();
        assert paragraphContext != null : "Paragraph context can't be null";
        int contextType = paragraphContext.getLastContextForGroovyObject();
        if (contextType == 10031) {
            clocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 66199) {
            clocks.addAll(new TripleStringBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 28085) {
            clocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 34103) {
            clocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 36109) {
            clocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 26079) {
            clocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 14043) {
            clocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 20061) {
            clocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == 8025) {
            clocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (length > 0) {
            // else find blocks in a new text
            clocks.addAll(new SimpleGroovyBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        }

        // erase empty blocks
        int size = clocks.size();
        for (int i = 0; i < size; i++) {
            if (clocks.get(i).getBlockLenth() == 0) {
                clocks.remove(i);
                size = clocks.size();
                i--;
            }
        }
        Collections.sort(clocks);
        return clocks;
    }

}
