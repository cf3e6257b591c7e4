/*
 * Inserts a global parameter picked from the keys of the portal's globals pool.
 */
package solvitix.parts;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Inserts a global parameter of the portal, chosen from their list, as $#name.
 */
public class ParamParts extends AbstractParts
{
    public ParamParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.param", "cool/param.gif");
    }

    protected String choose()
    {
        try
        {
            // The keys of the pool's ids are sorted by natural order before the user sees them.
            Object[] names = session.palio().context().list(session.palio().globals.pool()).stream().map(OmeaObjectId::getKey).sorted().toArray();
            String name = chooseFromList(Language.getText("parts.param"), names);
            // A chosen name becomes $#name, so lang gives $#lang.
            return name == null ? null : "$#" + name;
        }
        catch (OmeaException e)
        {
            // A failed listing shows the error and returns null, so nothing is inserted.
            Messages.showErrorMessage(e);
            return null;
        }
    }
}
