/*
 * Looks up the object a code names through the session's code-to-object map and shows it in the
 * manager; when no object matches, it shows a localized error message naming the code.
 */
package solvitix.editor.features;

import solvitix.modules.ObjectManager;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Shows the object of a code in the objects module.
 */
public class BrowseObjectByCode
{
    private final ObjectManager manager;

    public BrowseObjectByCode(ObjectManager manager)
    {
        this.manager = manager;
    }

    public void browse(String code)
    {
        OmeaObjectId object = (OmeaObjectId)manager.getSession().palio().codeToObject().getObjectForValue(code);
        if (object == null)
            Messages.showErrorMessage(Language.getText("objects.no-such-code", code));
        else
            manager.showItem(object);
    }
}
