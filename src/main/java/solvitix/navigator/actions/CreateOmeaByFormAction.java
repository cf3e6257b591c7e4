package solvitix.navigator.actions;

import java.awt.Component;

import solvitix.gui.actions.FormBasedAction;
import solvitix.types.palio.PalioType;
import solvitix.util.DefaultActionLocale;

import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.Property;

/**
 * Creates an object of a type from a form: the form's fields give its attributes and references,
 * and the subclass completes it before it is committed.
 */
public abstract class CreateOmeaByFormAction extends FormBasedAction
{
	private final PalioType type;

	public CreateOmeaByFormAction(PalioType type, Component parent, boolean flowForm, Property... properties)
	{
		super(type.lang("single"), new DefaultActionLocale(type.type()).creation(), parent, flowForm, properties);
		this.type = type;
	}

	/**
	 * Empties the form of the last creation; subclasses fill it in.
	 */
	protected boolean setupFrame(StandardForm form) throws OmeaException
	{
		empty(form);
		return true;
	}

	/**
	 * Empties the reused form, so that the next creation starts empty though a subclass's setupFrame does not.
	 */
	private static void empty(StandardForm form)
	{
		for (String field : form.getFields())
			form.setField(field, null);
		form.acceptContents();
	}

	/**
	 * The dotted codes of the folder and its parents, as the code of a new element in it begins.
	 */
	protected String codePrefix(OmeaObjectId folder) throws OmeaException
	{
		StringBuffer buffer = new StringBuffer(256);
		for (OmeaObjectId at = folder; at != null; )
		{
			OmeaObject object = type.context().get(at);
			buffer.insert(0, '.').insert(0, object.getAttribute("code"));
			at = object.getReference("parent");
		}
		return buffer.toString();
	}

	protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
	{
	}

	protected void performAction(StandardForm form) throws OmeaException
	{
		BOLikeContext context = type.environment().sharedLocalContext();
		try
		{
			OmeaObject object = context.newTransitoryObject(Queries.all(type.pool()));
			object.makePermanent();
			DataTransfer.exportDataToObject(object, form);
			performExtraAction(context, object, form);
			context.commitChanges();
			empty(form);
		}
		catch (OmeaException e)
		{
			context.cancelChanges();
			throw e;
		}
	}
}
