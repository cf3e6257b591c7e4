/*
 * Marks a Groovy block comment, from slash-star to star-slash and possibly over several lines, as
 * a block of language type 34103 in the server context.
 */
package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A Groovy comment from <code>/*</code> to <code>*&#47;</code>, over lines.
 */
public class GroovyMultiLineCommentBlockFinder extends DelimitedBlockFinder {

    public GroovyMultiLineCommentBlockFinder() {
        super("/*", "*/", 34103, ParagraphContext.SERVER, false, false);
    }

    public static boolean isMultilineCommentStart(char[] array, int pos, int end) {
        return startsWith(array, pos, end, "/*");
    }

}
