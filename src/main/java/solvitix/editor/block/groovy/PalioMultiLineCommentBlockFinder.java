/*
 * Marks a Palio block comment, from a dollar sign and slash-star to star-slash and possibly over
 * several lines, as a block of language type 10031 in the server context.
 */
package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A Palio comment from <code>$/*</code> to <code>*&#47;</code>, over lines.
 */
public class PalioMultiLineCommentBlockFinder extends DelimitedBlockFinder {

    public PalioMultiLineCommentBlockFinder() {
        super("$/*", "*/", 10031, ParagraphContext.SERVER, false, false);
    }

    public static boolean isMultilineCommentStart(char[] array, int pos, int end) {
        return startsWith(array, pos, end, "$/*");
    }

}
