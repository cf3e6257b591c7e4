package solvitix.parts;

import solvitix.project.Session;

/**
 * Inserts the code of a privilege chosen by folder.
 */
public class PrivParts extends AbstractParts
{
    public PrivParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.priv", "cool/key.gif");
    }

    protected String choose()
    {
        return chooseByFolder("privs", "%s");
    }
}
