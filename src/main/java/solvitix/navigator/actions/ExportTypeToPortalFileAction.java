/*
 * Exports a type subtree and the records tied to it into a zip file chosen on a form. `setRoot`
 * picks the starting type; with a null root the export starts from every type whose `parent` is
 * null, and always walks their descendants. `setupFrame` resets the form each time it opens, and
 * it enables the ancestor and descendant options only when a root is set. `performAction` adds ids
 * to one `CreatePortalFileProcess` in stages: types, then objects, pages and media of the types
 * added so far, then ancestors and an optional object to execute. It finishes by writing
 * everything with `exportAll`.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;

import solvitix.gui.actions.FormBasedAction;
import solvitix.portal.CreatePortalFileProcess;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.Shared;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.gui.FormUtils;
import palio.services.designer.PalioMetaData;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.Property;

public class ExportTypeToPortalFileAction extends FormBasedAction
{
	private final PalioEnvironment	env;
	/**
	 * Set through `setRoot` before the action runs; null means "all top-level types" rather than a
	 * single subtree.
	 */
	private OmeaObjectId			root;

	public ExportTypeToPortalFileAction(PalioEnvironment env, Component parent)
	{
		super
		(
			Language.getText("navigator.export-type.title"),
			Language.getText("navigator.export-type.title"),
			parent,
			false,
			new Property("ShortDescription", Language.getText("navigator.export-type.description"))
		);

		this.env=env;
	}

	public void setRoot(OmeaObjectId root)
	{
		this.root=root;
	}

	protected void createForm(StandardForm form)
	{
		FormUtils.addSaveFileField
		(
			form,
			"file",
			Language.getText("navigator.export-type.file-description"),
			Language.getText("navigator.export-type.file-title"),
			"*.zip"
		);

		form.addBevelSeparator();
		form.addYesNoField("codes", Language.getText("navigator.export-type.codes"));
		form.addYesNoField("ancestors", Language.getText("navigator.export-type.ancestors"));
		form.addYesNoField("descendants", Language.getText("navigator.export-type.descendants"));
		form.addBevelSeparator();
		form.addYesNoField("include-objects", Language.getText("navigator.export-type.include-objects"));
		form.addYesNoField("include-pages", Language.getText("navigator.export-type.include-pages"));
		form.addYesNoField("include-media", Language.getText("navigator.export-type.include-media"));
		form.addBevelSeparator();
		Shared.addChoiceField(env, form, "object-to-execute", Language.getText("navigator.export-type.object-to-execute"), "objects", false);
		form.setFieldToolTipText("object-to-execute", Language.getText("navigator.export-type.object-to-execute-description"));
	}

	protected boolean setupFrame(StandardForm form) throws OmeaException
	{
		form.setField("file", null);
		// The default for the codes flag comes from configuration that `performAction` writes
		// back, so the user's last choice is offered again.
		form.setField("codes", DesignerConfiguration.defaultPatchTypeCodes().get());
		form.setField("ancestors", false);
		// Ancestors and descendants only make sense relative to a root, so both options are
		// disabled when none is set.
		form.setFieldEnabled("ancestors", root!=null);
		form.setField("descendants", true);
		form.setFieldEnabled("descendants", root!=null);
		form.setField("include-objects", true);
		form.setField("include-pages", false);
		form.setField("include-media", false);
		form.setField("object-to-execute", null);

		return true;
	}

	protected void performAction(StandardForm form) throws OmeaException
	{
		File target=new File((String)form.getField("file"));
		boolean codes=(Boolean)form.getField("codes");
		// Store the choice as the new default read by `setupFrame`.
		DesignerConfiguration.defaultPatchTypeCodes().set(codes);
		boolean ancestors=(Boolean)form.getField("ancestors");
		boolean descendants=(Boolean)form.getField("descendants");
		boolean objects=(Boolean)form.getField("include-objects");
		boolean pages=(Boolean)form.getField("include-pages");
		boolean media=(Boolean)form.getField("include-media");
		OmeaObjectId objectToExecute=(OmeaObjectId)form.getField("object-to-execute");
		CreatePortalFileProcess process=new CreatePortalFileProcess(getParent(), codes);
		LinkedList<OmeaObjectId> typesToCheck;
		LinkedList<OmeaObjectId> selectedPages;
		LinkedList<OmeaObjectId> selectedMedia;
		QueryResult result;
		OmeaObjectId typeId;

		// The root is added first and unconditionally, even when neither ancestors nor descendants
		// are requested.
		if(root!=null)
			process.addObject(root);

		// Without a root, descendants are walked whatever the checkbox says, because the top-level
		// types are only the starting level.
		if(root==null || descendants)
		{
			typesToCheck=new LinkedList<OmeaObjectId>();

			if(root==null)
			{
				result=env.context().select(Queries.accessNull(PalioMetaData.types(), "parent"));

				while(result.hasNext())
				{
					typeId=result.next().getId();
					typesToCheck.add(typeId);
					process.addObject(typeId);
				}
			}
			else
				typesToCheck.add(root);

			// Breadth-first walk, one level per query: children of every id in `typesToCheck`
			// replace the list. For example, with root A, children B and C, and grandchild D under
			// B, pass one finds B and C, pass two finds D, and pass three finds nothing and
			// breaks.
			while(!typesToCheck.isEmpty())
			{
				result=env.context().select(Queries.refAccessOneOf(PalioMetaData.types(), "parent", typesToCheck));

				if(!result.hasNext())
					break;

				typeId=result.next().getId();
				// The list is cleared only after a child is found, so the query above always ran
				// on the previous level's full list.
				typesToCheck.clear();
				typesToCheck.add(typeId);
				process.addObject(typeId);

				while(result.hasNext())
				{
					typeId=result.next().getId();
					typesToCheck.add(typeId);
					process.addObject(typeId);
				}
			}
		}

		// Objects, pages and media are selected by their `type` reference against the types
		// already added to the process, so these steps depend on the type collection above having
		// run first.
		if(objects)
		{
			process.addObjects
			(
				env.context().select
				(
					Queries.refAccessOneOf
					(
						PalioMetaData.objects(),
						"type",
						process.getCreatedOrUpdatedObjects(PalioMetaData.types())
					)
				)
			);
		}

		if(pages)
		{
			selectedPages=new LinkedList<OmeaObjectId>();
			result=env.context().select
			(
				Queries.refAccessOneOf
				(
					PalioMetaData.pages(),
					"type",
					process.getCreatedOrUpdatedObjects(PalioMetaData.types())
				)
			);

			while(result.hasNext())
				selectedPages.add(result.next().getId());

			process.addObjects(selectedPages);

			// Each page's mime type record is exported with it when the page has one.
			for(OmeaObjectId pageId : selectedPages)
			{
				OmeaObject page=env.context().get(pageId);

				if(page.getReference("mimeType")!=null)
					process.addObject(page.getReference("mimeType"));
			}

			// The privilege query runs only when pages were found; it exports each
			// page-to-privilege link and the privilege it points to.
			if(!selectedPages.isEmpty())
			{
				result=env.context().select
				(
					Queries.refAccessOneOf
					(
						PalioMetaData.getInstance().getPool("pages privs"),
						"page",
						selectedPages
					)
				);

				while(result.hasNext())
				{
					OmeaObject pagePriv=result.next();

					process.addObject(pagePriv.getId());
					process.addObject(pagePriv.getReference("priv"));
				}
			}
		}

		if(media)
		{
			selectedMedia=new LinkedList<OmeaObjectId>();
			result=env.context().select
			(
				Queries.refAccessOneOf
				(
					PalioMetaData.media(),
					"type",
					process.getCreatedOrUpdatedObjects(PalioMetaData.types())
				)
			);

			while(result.hasNext())
				selectedMedia.add(result.next().getId());

			process.addObjects(selectedMedia);

			for(OmeaObjectId mediaId : selectedMedia)
			{
				OmeaObject _media=env.context().get(mediaId);

				if(_media.getReference("mimeType")!=null)
					process.addObject(_media.getReference("mimeType"));
			}
		}

		// Ancestors are collected after the type-based queries above, so objects, pages and media
		// belonging only to ancestor types are not selected. The loop climbs `parent` references
		// from the root, already added, until a type has no parent.
		if(ancestors && root!=null)
		{
			typeId=root;

			do
			{
				typeId=env.context().get(typeId).getReference("parent");

				if(typeId!=null)
					process.addObject(typeId);
			}
			while(typeId!=null);
		}

		if(objectToExecute!=null)
			process.addObjectToExecute(objectToExecute);

		process.exportAll(env.context(), target);
	}
}
