package solvitix.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that hears every kind of change in one method.
 */
public abstract class AbstractDocumentListener implements DocumentListener
{
    protected abstract void documentUpdate(DocumentEvent e);

    public void insertUpdate(DocumentEvent e)
    {
        documentUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        documentUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        documentUpdate(e);
    }
}
