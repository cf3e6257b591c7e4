package solvitix.parts;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * An action that lets the user choose an item and inserts its text at the editor's caret.
 */
abstract class AbstractParts extends ExtendedAction
{
    protected final Session session;
    protected final TextInsertable target;

    AbstractParts(Session session, TextInsertable target, boolean readOnly, String key, String icon)
    {
        super(Language.getText(key),
            new Property(SHORT_DESCRIPTION, Language.getText(key)),
            new Property(SMALL_ICON, ResourceManager.getIcon(icon)),
            new Property("MenuItemIcon", ResourceManager.getIcon(icon)));
        this.session = session;
        this.target = target;
        setEnabled(!readOnly);
    }

    /**
     * Asks the user for an item and gives the text to insert, or null.
     */
    protected abstract String choose();

    public void actionPerformed(ActionEvent e)
    {
        if (!target.canInsert())
            return;
        String text = choose();
        if (text != null)
            target.insertText(text);
    }

    /**
     * Asks for an element of the pool in the window that shows the folders and their elements,
     * and gives its code in the format, or null.
     */
    protected String chooseByFolder(String pool, final String format)
    {
        final String[] chosen = new String[1];
        CategorizedSelectionFrame frame = new CategorizedSelectionFrame(session.palio(), pool, false);
        frame.setSelectionDelegate(item ->
        {
            try
            {
                chosen[0] = String.format(format, session.palio().context().get((OmeaObjectId)item).getAttribute("code"));
            }
            catch (OmeaException ex)
            {
                Messages.showErrorMessage(ex);
            }
        });
        frame.setLocationRelativeTo(target.getPane());
        frame.setVisible(true);
        return chosen[0];
    }

    /**
     * Asks for one of the names in a list, or gives null.
     */
    protected String chooseFromList(String title, Object[] names)
    {
        JList<Object> list = new JList<Object>(names);
        int answer = JOptionPane.showConfirmDialog(target.getPane(), new JScrollPane(list), title, JOptionPane.OK_CANCEL_OPTION);
        return answer == JOptionPane.OK_OPTION && list.getSelectedValue() != null ? list.getSelectedValue().toString() : null;
    }
}
