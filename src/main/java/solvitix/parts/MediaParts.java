/*
 * Inserts the code of a medium picked from the media pool's folders, and shows a medium's code,
 * name and mime type name in an info box.
 */
package solvitix.parts;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Inserts the code of a medium chosen by folder, and shows a medium.
 */
public class MediaParts extends AbstractParts
{
    public MediaParts(Session session, TextInsertable target, boolean readOnly)
    {
        super(session, target, readOnly, "parts.media", "cool/media.gif");
    }

    protected String choose()
    {
        return chooseByFolder("media", "%s");
    }

    /**
     * Shows the medium's code, name and mime type.
     */
    public void browseMedia(OmeaObjectId media)
    {
        try
        {
            OmeaObject medium = session.palio().context().get(media);
            // A medium without a mime type shows an empty string in place of the type's name.
            OmeaObjectId mimeType = medium.getReference("mimeType");
            Messages.showInfoMessage(target.getPane(), Language.getText("parts.media-info", medium.getAttribute("code"),
                medium.getAttribute("name"), mimeType == null ? "" : session.palio().context().get(mimeType).getAttribute("name")));
        }
        catch (OmeaException e)
        {
            // A failed lookup shows the error instead of the info box and is not rethrown.
            Messages.showErrorMessage(e);
        }
    }
}
