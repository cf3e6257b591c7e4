package solvitix.parts;

import java.awt.Component;

/**
 * Where the insert-part actions put the text they make: the editor the user works in.
 */
public interface TextInsertable
{
    /**
     * Inserts the text at the caret and selects it.
     */
    void insertText(String text);

    boolean canInsert();

    /**
     * The pane to place the actions' dialogs over.
     */
    Component getPane();
}
