/*
 * Lets the user pick a jPALIO function by name from the session's function manager and inserts a
 * call of it; it also shows a function's tool tip text in an info box.
 */
package solvitix.parts;

import java.util.ArrayList;
import java.util.List;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

/**
 * Inserts a call of a jPALIO function chosen from the catalogue, and describes a function.
 */
public class FunctionParts extends AbstractParts
{
    public FunctionParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.function", "cool/function.gif");
    }

    protected String choose()
    {
        List<String> names = new ArrayList<String>();
        // The names are copied into a list only to get the array that chooseFromList takes.
        for (String name : FunctionManager.getFunctionManager(session).getFunctionNames())
            names.add(name);
        String name = chooseFromList(Language.getText("parts.function"), names.toArray());
        // Null, from a cancel or no selection, inserts nothing; otherwise the name becomes an
        // empty call, so concat gives $concat().
        return name == null ? null : "$" + name + "()";
    }

    /**
     * Shows what the function does.
     */
    public void browseFunction(String name)
    {
        FunctionInfo function = FunctionManager.getFunctionManager(session).getFunctionInfo(name);
        // An unknown name shows the no-such-function text instead of failing.
        Messages.showInfoMessage(target.getPane(), function == null ? Language.getText("functions.no-such-function") : function.toolTipText());
    }
}
