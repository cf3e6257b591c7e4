package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A Palio comment from <code>$//</code> to the end of the line.
 */
public class PalioSingleLineCommentBlockFinder extends DelimitedBlockFinder {

    public PalioSingleLineCommentBlockFinder() {
        super("$//", null, 12037, ParagraphContext.SERVER, false, false);
    }

    public static boolean isSingleLineCommentStart(char[] array, int pos, int end) {
        return startsWith(array, pos, end, "$//");
    }

}
