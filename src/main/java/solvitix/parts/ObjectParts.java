package solvitix.parts;

import solvitix.project.Session;

/**
 * Inserts a reference to an object chosen by folder: its code in $(...).
 */
public class ObjectParts extends AbstractParts
{
    public ObjectParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.object", "cool/object-palio.png");
    }

    protected String choose()
    {
        return chooseByFolder("objects", "$(%s)");
    }
}
