/*
 * Edits one object, chosen by setItem before the form opens. setupFrame copies that object's data
 * from the type's shared local context into the form. performAction writes the form into the
 * object's editable copy and commits. On an OmeaException it cancels the pending changes before
 * rethrowing.
 */
package solvitix.navigator.actions;

import java.awt.Component;

import solvitix.gui.actions.FormBasedAction;
import solvitix.types.palio.PalioType;
import solvitix.util.DefaultActionLocale;

import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Edits an object of a type in a form: the form shows its attributes and references
 * and saves them back.
 */
public abstract class EditOmeaByFormAction extends FormBasedAction
{
	private final PalioType type;
	private OmeaObjectId item;

	public EditOmeaByFormAction(PalioType type, Component parent, boolean flowForm)
	{
		super(type.lang("single"), new DefaultActionLocale(type.type()).edition(), parent, flowForm);
		this.type = type;
	}

	public void setItem(OmeaObjectId item)
	{
		this.item = item;
	}

	protected boolean setupFrame(StandardForm form) throws OmeaException
	{
		DataTransfer.importDataFromObject(type.environment().sharedLocalContext().get(item), form);
		return true;
	}

	protected void performAction(StandardForm form) throws OmeaException
	{
		BOLikeContext context = type.environment().sharedLocalContext();
		try
		{
			// Changes go to the editable copy, so cancelChanges can discard a partial export.
			DataTransfer.exportDataToObject(context.getEditable(item), form);
			context.commitChanges();
		}
		catch (OmeaException e)
		{
			context.cancelChanges();
			throw e;
		}
	}
}
