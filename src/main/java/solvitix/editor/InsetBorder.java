package solvitix.editor;

import javax.swing.border.BevelBorder;

/**
 * The lowered frame around the editor and its gutter.
 */
public class InsetBorder extends BevelBorder {

    public InsetBorder() {
        super(LOWERED);
    }

}
