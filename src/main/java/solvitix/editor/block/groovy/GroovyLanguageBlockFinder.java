/*
 * Splits one paragraph of Groovy source into typed language blocks. It picks a finder from the
 * context the previous paragraph left open, or scans plainly when no such context matches and
 * there is text. The chosen finder may pass the rest of the text on to other finders, some of
 * which call back into this class. The result therefore gathers blocks from a chain of calls that
 * share and update one ParagraphContext. Zero-length blocks from that chain are dropped and the
 * rest are sorted before return.
 */
package solvitix.editor.block.groovy;

import java.util.Collections;
import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.TokenIDCorrector;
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
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        // With assertions disabled, a null context is not caught here and fails on the next line
        // instead.
        assert paragraphContext != null : "Paragraph context can't be null";
        // Each branch below resumes a construct still open from the previous paragraph, such as a
        // triple-quoted string or a multi-line comment. That finder gets the whole range because
        // the construct continues from its first character; when nothing matches and length is
        // zero, the result is empty.
        int contextType = paragraphContext.getLastContextForGroovyObject();
        if (contextType == TokenIDCorrector.PALIO_MULTILINE_COMMENT_ID) {
            blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.TRIPLE_STRING_ID) {
            blocks.addAll(new TripleStringBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.SUPER_PALIO_ID) {
            blocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.JAVA_MULTILINE_COMMENT_ID) {
            blocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.JAVA_SINGLELINE_COMMENT_ID) {
            blocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.PALIO_PARAMETER_ID) {
            blocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID) {
            blocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.SINGLE_QUOTE_STRING_ID) {
            blocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (contextType == TokenIDCorrector.PALIO_ID) {
            blocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (length > 0) {
            // else find blocks in a new text
            blocks.addAll(new SimpleGroovyBlockFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        }

        // erase empty blocks
        int size = blocks.size();
        // A removal shifts later elements down one slot, so i is stepped back and size re-read to
        // test the element now at i. With block lengths 0, 0, 5, both empty blocks are removed and
        // only the 5 remains.
        for (int i = 0; i < size; i++) {
            if (blocks.get(i).getBlockLenth() == 0) {
                blocks.remove(i);
                size = blocks.size();
                i--;
            }
        }
        // Sorts by LanguageBlock's natural ordering over the blocks gathered from the whole chain
        // of finders.
        Collections.sort(blocks);
        return blocks;
    }

}
