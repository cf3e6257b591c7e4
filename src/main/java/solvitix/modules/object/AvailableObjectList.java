package solvitix.modules.object;

import javax.swing.JList;
import javax.swing.ListModel;

import solvitix.project.Session;

/**
 * A list of object ids, each shown as the portal shows it.
 */
public class AvailableObjectList extends JList {

    public AvailableObjectList(Session session, ListModel model) {
        super(model);
        setCellRenderer(session.palio().cachedGlobalListRenderer());
    }
}
