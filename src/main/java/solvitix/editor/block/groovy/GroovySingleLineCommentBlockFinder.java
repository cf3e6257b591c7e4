package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A Groovy comment from <code>//</code> to the end of the line.
 */
public class GroovySingleLineCommentBlockFinder extends DelimitedBlockFinder {

    public GroovySingleLineCommentBlockFinder() {
        super("//", null, 36109, ParagraphContext.SERVER, false, false);
    }

    public static boolean isSingleLineCommentStart(char[] array, int pos, int end) {
        return startsWith(array, pos, end, "//");
    }

}
