package solvitix.parts;

import solvitix.project.Session;

/**
 * Inserts the code of a page chosen by folder.
 */
public class PageParts extends AbstractParts
{
    public PageParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.page", "cool/page.gif");
    }

    protected String choose()
    {
        return chooseByFolder("pages", "%s");
    }
}
