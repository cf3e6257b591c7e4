/*
 * Marks a single-quoted Groovy string as a block of language type 20061 in the server context.
 */
package solvitix.editor.block.groovy;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.DelimitedBlockFinder;

/**
 * A single-quoted Groovy string.
 */
public class SingleStringBlockFinder extends DelimitedBlockFinder {

    public SingleStringBlockFinder() {
        super("'", "'", 20061, ParagraphContext.SERVER, true, false);
    }

}
