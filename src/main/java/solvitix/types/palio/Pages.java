/*
 * Defines pages: their navigator presentation, one form shared by creation and editing, and
 * actions on a page. The create actions fill in the code from the chosen parent's prefix and link
 * the page to that parent through its "type" reference. The object variant also creates a jPALIO
 * object with the page's code, name and type and makes it the page's body. SetAsDefaultPage writes
 * the page's code into the default_page global, creating the global if it does not exist, inside
 * the environment's shared local context.
 */
package solvitix.types.palio;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * The portal's pages: a body object that makes them, a header object, a mime type
 * and the privileges that protect them.
 */
public class Pages extends PalioType
{
	/** The global parameter that names the page the portal shows when none is asked for. */
	public static final String DEFAULT_PAGE = "default_page";

	public Pages(PalioEnvironment env)
	{
		super(env, "pages");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		return new NavigatorElementPresentation(this, ResourceManager.getIcon("cool/page.gif"), DisplayShortCodeConfiguration.codeFunction(this, tree));
	}

	/**
	 * Adds the page's fields to a form.
	 * @param skipNameAndCode  leaves out the name and the code
	 * @param readOnly  leaves out the choice buttons
	 */
	public void createForm(StandardForm form, boolean skipNameAndCode, boolean readOnly)
	{
		// The name and code fields come first, so the page fields follow them in the form.
		if (!skipNameAndCode)
			Shared.addNameAndCodeFields(form);
		form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 4, 1152);
		// The validator caps the description at 1000 characters.
		form.addFieldValidator("description", FieldValidators.maxChars(1000));
		// Body and header are chosen from the "objects" pool, and the mime type from "mime-types".
		Shared.addChoiceField(environment(), form, "body", lang("body"), "objects", false);
		Shared.addChoiceField(environment(), form, "header", lang("header"), "objects", false);
		Shared.addChoiceField(environment(), form, "mimeType", lang("mime-type"), "mime-types", false);
		form.addYesNoField("protected", lang("protected"));
	}

	public class CreatePageAction extends CreateOmeaByFormAction
	{
		/**
		 * Has to be set with setParent before the form opens; it is used for both the code prefix
		 * and the type reference.
		 */
		private OmeaObjectId parent;

		public CreatePageAction(Component parent)
		{
			super(Pages.this, parent, false, new Property("SmallIcon", ResourceManager.getIcon("cool/page.gif")));
		}

		public void setParent(OmeaObjectId parent)
		{
			this.parent = parent;
		}

		protected void createForm(StandardForm form)
		{
			Pages.this.createForm(form, false, false);
		}

		protected boolean setupFrame(StandardForm form) throws OmeaException
		{
			super.setupFrame(form);
			// Set after the superclass setup, so the parent's prefix replaces whatever that setup
			// put into the code field.
			form.setField("code", codePrefix(parent));
			return true;
		}

		protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
		{
			// Links the new page to the parent chosen for this action.
			object.setReference("type", parent);
		}
	}

	/**
	 * Creates a page with a new jPALIO object of the same code and name as its body.
	 */
	public class CreatePageWithObjectAction extends CreatePageAction
	{
		public CreatePageWithObjectAction(Component parent)
		{
			super(parent);
		}

		protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
		{
			// Has to run first: the body copies the page's "type" reference, which the superclass
			// sets here.
			super.performExtraAction(context, object, form);
			// Created from the objects pool in the same context as the page, and made permanent
			// before its attributes are filled in.
			OmeaObject body = context.newTransitoryObject(Queries.all(environment().objects.pool()));
			body.makePermanent();
			// Code and name are read from the form, so the object matches what the user entered
			// for the page.
			body.setAttribute("code", form.getField("code"));
			body.setAttribute("name", form.getField("name"));
			body.setReference("type", object.getReference("type"));
			body.setReference("object-type", ObjectTypes.jPalioClassicId);
			object.setReference("body", body.getId());
		}
	}

	public class EditPageAction extends EditOmeaByFormAction
	{
		public EditPageAction(Component parent)
		{
			super(Pages.this, parent, false);
		}

		protected void createForm(StandardForm form)
		{
			Pages.this.createForm(form, false, false);
		}
	}

	/**
	 * Selects the page's header or body object.
	 */
	public class GoToBodyOrHeaderAction extends AbstractAction
	{
		private final Selector selector;
		private final boolean header;
		private OmeaObjectId item;

		public GoToBodyOrHeaderAction(Selector selector, boolean header)
		{
			super(lang(header ? "header" : "body"));
			this.selector = selector;
			this.header = header;
		}

		public void setItem(OmeaObjectId item)
		{
			this.item = item;
		}

		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// item has to be set before the action runs; a page without the chosen reference
				// selects nothing.
				OmeaObjectId target = context().get(item).getReference(header ? "header" : "body");
				if (target != null)
					selector.setSelectedItem(target);
			}
			catch (OmeaException ex)
			{
				Messages.showErrorMessage(ex);
			}
			catch (VetoException ex)
			{
			}
		}
	}

	/**
	 * Makes the page the portal's default page: the global parameter default_page names its code.
	 */
	public class SetAsDefaultPage extends AbstractAction
	{
		private OmeaObjectId item;

		public SetAsDefaultPage()
		{
			super(Language.getText("pages.set-as-default-page"));
		}

		public void setItem(OmeaObjectId item)
		{
			this.item = item;
		}

		public void actionPerformed(ActionEvent e)
		{
			BOLikeContext context = environment().sharedLocalContext();
			try
			{
				// The global's id is built from the default_page key within the globals pool.
				OmeaObjectId global = environment().globals.pool().getObjectId(DEFAULT_PAGE);
				// An existing global is fetched for editing; when it is missing, a new object with
				// exactly that id is made and then turned permanent.
				OmeaObject parameter = context.get(global, false) != null ? context.getEditable(global) : context.newTransitoryObject(Queries.is(global));
				if (!parameter.isPermanent())
					parameter.makePermanent();
				// The page's code is stored, not its id.
				parameter.setAttribute("value", context.get(item).getAttribute("code"));
				context.commitChanges();
			}
			catch (OmeaException ex)
			{
				// Undoes whatever was changed in the shared context, so a failed attempt is not
				// committed by its next user.
				context.cancelChanges();
				Messages.showErrorMessage(ex);
			}
		}
	}
}
