/*
 * Builds the dotted code prefix of the chosen folder and opens the controller page dialog with it.
 * setParent must be called before the action fires. The prefix comes from walking parent
 * references from that folder up to the root, and the dialog gets the enclosing frame of the
 * parent component as its owner.
 */
package solvitix.navigator.mvc;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.types.palio.PalioEnvironment;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Opens the dialog that creates an MVC controller page in a folder; the controller's class
 * starts with the folder's dotted code.
 */
public class CreateControllerPageAction extends AbstractAction
{
	private final PalioEnvironment environment;
	private final Component parent;
	private OmeaObjectId folder;

	public CreateControllerPageAction(PalioEnvironment environment, Component parent)
	{
		this.environment = environment;
		this.parent = parent;
	}

	public void setParent(OmeaObjectId folder)
	{
		this.folder = folder;
	}

	public void actionPerformed(ActionEvent e)
	{
		String prefix = "";
		try
		{
			// Each folder's code goes in front, so for folder b under a the prefix grows b. then
			// a.b. and always ends with a dot; a null folder leaves it empty.
			for (OmeaObjectId at = folder; at != null; at = environment.context().get(at).getReference("parent"))
				prefix = environment.context().get(at).getAttribute("code") + "." + prefix;
		}
		catch (OmeaException ex)
		{
			Messages.showErrorMessage(ex);
			return;
		}
		Window window = SwingUtilities.getWindowAncestor(parent);
		// The owner is null when the parent's window is not a Frame, such as a dialog.
		new CreateControllerPageFrame(window instanceof Frame ? (Frame) window : null, environment, folder, prefix);
	}
}
