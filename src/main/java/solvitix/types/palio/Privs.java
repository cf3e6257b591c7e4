/*
 * Defines privileges: their navigator presentation with a key icon, a form of name, code and
 * description, and actions to create and edit them. Creation fills the code from the parent's
 * prefix and links the new privilege to that parent through its "type" reference.
 */
package solvitix.types.palio;

import java.awt.Component;

import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;

import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * The privileges that pages demand of the portal's users.
 */
public class Privs extends PalioType
{
	public Privs(PalioEnvironment env)
	{
		super(env, "privs");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		return new NavigatorElementPresentation(this, ResourceManager.getIcon("cool/key.gif"), DisplayShortCodeConfiguration.codeFunction(this, tree));
	}

	public void createForm(StandardForm form)
	{
		Shared.addNameAndCodeFields(form);
		form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1152);
		// Allows at most 1000 characters of description.
		form.addFieldValidator("description", FieldValidators.maxChars(1000));
	}

	public class CreatePrivAction extends CreateOmeaByFormAction
	{
		/**
		 * Has to be set with setParent before the form opens; it supplies both the code prefix and
		 * the type reference.
		 */
		private OmeaObjectId parent;

		public CreatePrivAction(Component parent)
		{
			super(Privs.this, parent, false, new Property("SmallIcon", ResourceManager.getIcon("cool/key.gif")));
		}

		public void setParent(OmeaObjectId parent)
		{
			this.parent = parent;
		}

		protected void createForm(StandardForm form)
		{
			Privs.this.createForm(form);
		}

		protected boolean setupFrame(StandardForm form) throws OmeaException
		{
			super.setupFrame(form);
			// Runs after the superclass setup, so the prefix replaces the code field's earlier
			// value.
			form.setField("code", codePrefix(parent));
			return true;
		}

		protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
		{
			// Links the new privilege to the parent chosen for this action.
			object.setReference("type", parent);
		}
	}

	public class EditPrivAction extends EditOmeaByFormAction
	{
		public EditPrivAction(Component parent)
		{
			super(Privs.this, parent, false);
		}

		protected void createForm(StandardForm form)
		{
			Privs.this.createForm(form);
		}
	}
}
