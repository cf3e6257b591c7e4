package solvitix.editor.block;

import java.util.ArrayList;

/**
 * The language blocks of one line, in the order of their start offsets.
 */
public class LanguageBlockContainer extends ArrayList<LanguageBlock> {

}
