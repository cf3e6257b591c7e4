package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A double-quoted string of Groovy or of Palio code, in which a <code>$</code> is text.
 */
public class DoubleStringWithNoPalioBlockFinder extends DelimitedBlockFinder {

    public DoubleStringWithNoPalioBlockFinder() {
        super("\"", "\"", 14043, ParagraphContext.SERVER, true, false);
    }

}
