/*
 * Downloads the file behind the selected item. A subclass supplies the file name offered by
 * default and the request sent to the service. The action is enabled only while an item is
 * selected. After the user picks a target, it calls the service over the session's connection,
 * turns a Throwable reply into an error and writes the reply bytes to the file.
 */
package solvitix.util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import solvitix.project.Session;

import palio.application.util.ActionBuilder;
import palio.application.util.Messages;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.omea.net.CallCases;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Downloads the file of the selected item: asks where to save it, asks the service for its bytes
 * and writes them.
 */
public abstract class DownloadFileAction extends ExtendedAction
{
    private final Selector<OmeaObjectId> selector;
    private final Session session;
    private final String service;

    public DownloadFileAction(Selector<OmeaObjectId> selector, String type, Session session, String service)
    {
        super(Language.getText(type + ".download"),
            new Property(SHORT_DESCRIPTION, Language.getText(type + ".download")),
            new Property(SMALL_ICON, ResourceManager.getIcon("cool/download.gif")));
        this.selector = selector;
        this.session = session;
        this.service = service;
        // Keeps the action enabled only while the selector has an item selected.
        ActionBuilder.enableWhenItemSelected(selector, this);
    }

    protected abstract String getDefaultName(OmeaObjectId id) throws OmeaException;

    protected abstract Object createDownloadRequest(OmeaObjectId id);

    public void actionPerformed(ActionEvent e)
    {
        OmeaObjectId id = selector.getSelectedItem();
        // Nothing is selected, so there is nothing to download.
        if (id == null)
            return;
        try
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(new File(getDefaultName(id)));
            // The service is called only after the user confirms a target; cancelling ends the
            // action without a request.
            if (chooser.showSaveDialog(selector.getPane()) != JFileChooser.APPROVE_OPTION)
                return;
            Object reply = CallCases.query(session.getConnection(), service, createDownloadRequest(id)).call();
            // The service can reply with a Throwable instead of data; it is wrapped so it shows as
            // an OmeaException error.
            if (reply instanceof Throwable)
                throw new OmeaException((Throwable) reply);
            try (OutputStream out = new FileOutputStream(chooser.getSelectedFile()))
            {
                // Any other reply has to be a byte array and is written as the whole file.
                out.write((byte[]) reply);
            }
        }
        catch (OmeaException | IOException ex)
        {
            Messages.showErrorMessage(ex);
        }
    }
}
