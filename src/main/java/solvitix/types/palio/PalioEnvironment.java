/*
 * Builds the Palio environment on the shared Omea base, passing it the Palio metadata, a service
 * name and a session, and holds one module object per Palio data area. Each module receives this
 * environment at construction, in the order the fields are declared. A few derived views over
 * those modules are built on the first call and then cached in fields, so every later call returns
 * the same instance. The icon functions are static, so all environments share them.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.modules.projects.DesignerHistory;
import solvitix.modules.projects.Patches;
import solvitix.modules.tasks.Tasks;
import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.UniqueIndex;
import torn.omea.gui.models.sets.AccessedSetModel;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.util.ResourceManager;

public class PalioEnvironment extends OmeaEnvironment<PalioType, Session>
{
	public PalioEnvironment(String service, Session session)
	{
		super(PalioMetaData.getInstance(), service, session);
	}
	

	//////////////////////////////////////// OMEA navigation shortcuts ////////////////////////////////////////
	
	private ObjectSetModel<OmeaObjectId> pageBodies = null;
	/**
	 * Built on the first call rather than in a field initializer because it reads pages, which is
	 * declared and assigned further down; an eager initializer here would see pages as null.
	 */
	public ObjectSetModel<OmeaObjectId> pageBodies()
	{
		if (pageBodies == null)
			pageBodies = new AccessedSetModel<OmeaObjectId, OmeaObjectId, OmeaObjectId>(pages.all(), pages.reference("body"), Spaces.omeaPool(PalioMetaData.objects()));
		return pageBodies;
	}

	private UniqueIndex<OmeaObjectId, String> codeToObject = null;
	/**
	 * Keyed by the String code attribute of every object in objects.all(), built once and then
	 * reused, so later callers share one index.
	 */
	public UniqueIndex<OmeaObjectId, String> codeToObject()
	{
		if (codeToObject == null)
			codeToObject = new UniqueIndex<OmeaObjectId, String>(objects.all(), objects.attribute("code", String.class), Spaces.javaClass(String.class));
		return codeToObject; 
	}

	private UniqueIndex<OmeaObjectId, String> codeToPage = null;
	/**
	 * Same lazy pattern as codeToObject, but over pages.all() and the page code attribute.
	 */
	public UniqueIndex<OmeaObjectId, String> codeToPage()
	{
		if (codeToPage == null)
			codeToPage = new UniqueIndex<OmeaObjectId, String>(pages.all(), pages.attribute("code", String.class), Spaces.javaClass(String.class));
		return codeToPage; 
	}

	private OmeaObjectSetModel taskObjects = null;
	/**
	 * Built from tasks.all() and each task's object reference; tasks is declared below this point,
	 * hence the lazy creation.
	 */
	public OmeaObjectSetModel taskObjects()
	{
		if (taskObjects == null)
			taskObjects = new AccessedSetModel2(tasks.all(), "object");
		return taskObjects; 
	}

	// common presentations

	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_folder = Functions.fixed(ResourceManager.getIcon("small/folder.gif"));
	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_folder_teal = Functions.fixed(ResourceManager.getIcon("small/folder-teal.gif"));
	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_task = Functions.fixed(ResourceManager.getIcon("cool/tasks.gif"));
	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_key = Functions.fixed(ResourceManager.getIcon("cool/key.gif"));
	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_page = Functions.fixed(ResourceManager.getIcon("cool/page.gif"));
	public final static ObjectFunctionModel<OmeaObjectId, Icon> icon_empty = Functions.fixedNull();


	//////////////////////////////////////// Main Modules ////////////////////////////////////////
	
	public final Types types = new Types(this);
	/**
	 * Module fields are initialized in textual order after the superclass constructor, each
	 * receiving this; while one module's constructor runs, the modules declared after it are still
	 * null.
	 */
	public final Objects objects = new Objects(this);
	public final Pages pages = new Pages(this);
	public final Privs privs = new Privs(this);
	public final ObjectTypes objectTypes  = new ObjectTypes(this);
	public final MimeTypes mimeTypes = new MimeTypes(this);
	public final TaskGroups taskGroups = new TaskGroups(this);
	public final Tasks tasks = new Tasks(this);
	public final Media media = new Media(this);
	public final Roles roles = new Roles(this);
	public final Globals globals = new Globals(this);
	public final Patches patches = new Patches(this);
	public final DesignerUsers designerUsers = new DesignerUsers(this);
	public final DesignerUserRoles designerRoles = new DesignerUserRoles(this);
	public final DesignerHistory history = new DesignerHistory(this);
}
