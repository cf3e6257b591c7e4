// Stand-in for the jPALIO services: the pools of a portal's data, their attributes and references,
// shared by the designer and the stand-in server.
package palio.services.designer;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.Pools;
import torn.omea.framework.core.std.SimplePool;

public class PalioMetaData {

	private static final PalioMetaData instance = new PalioMetaData();

	private static final SimplePool types = new SimplePool("types", Long.class)
		.attributes("code", "name", "description").reference("parent", "types");
	private static final SimplePool objects = new SimplePool("objects", Long.class)
		.attributes("code", "name", "description", "compression", "compatible")
		.reference("type", "types").reference("object-type", "object-types").reference("tag", "object tags");
	private static final SimplePool objectTags = new SimplePool("object tags", Long.class).attributes("content");
	private static final SimplePool objectTypes = new SimplePool("object-types", Long.class).attributes("name");
	private static final SimplePool pages = new SimplePool("pages", Long.class)
		.attributes("code", "name", "description", "protected")
		.reference("type", "types").reference("body", "objects").reference("header", "objects").reference("mimeType", "mime-types");
	private static final SimplePool privs = new SimplePool("privs", Long.class)
		.attributes("code", "name", "description").reference("type", "types");
	private static final SimplePool roles = new SimplePool("roles", Long.class).attributes("code", "name", "description");
	private static final SimplePool mimeTypes = new SimplePool("mime-types", Long.class).attributes("name");
	private static final SimplePool media = new SimplePool("media", Long.class)
		.attributes("code", "name", "description").reference("type", "types").reference("mimeType", "mime-types");
	private static final SimplePool tasks = new SimplePool("tasks", Long.class)
		.attributes("name", "description", "active", "startDate", "period", "priority")
		.reference("group", "tasks-groups").reference("object", "objects");
	private static final SimplePool taskGroups = new SimplePool("tasks-groups", Long.class).attributes("name", "description");
	private static final SimplePool globals = new SimplePool("globals", String.class).attributes("value", "default_value", "description");
	private static final SimplePool patches = new SimplePool("patches", Long.class)
		.attributes("name", "description", "endDate").reference("parent", "patches");
	private static final SimplePool designerUsers = new SimplePool("designer-users", Long.class)
		.attributes("login", "firstName", "lastName", "createDate", "locked", "description");
	private static final SimplePool designerRoles = new SimplePool("designer-roles", Long.class)
		.attributes("systemId").reference("user", "designer-users");
	private static final SimplePool designerHistory = new SimplePool("designer-history", Long.class)
		.attributes("operationDate", "operationType", "objectPool", "objectID")
		.reference("user", "designer-users").reference("patch", "patches");
	private static final PairPool pagesPrivs = new PairPool("pages privs", "page", "pages", "priv", "privs");
	private static final PairPool privsRoles = new PairPool("privs roles", "priv", "privs", "role", "roles");
	private static final PairPool designerUsersTypes = new PairPool("designer-users-types", "user", "designer-users", "type", "types");

	public static PalioMetaData getInstance() {
		return instance;
	}

	public OmeaPool getPool(String id) {
		return Pools.get(id);
	}

	public static SimplePool types() {
		return types;
	}

	public static SimplePool objects() {
		return objects;
	}

	public static SimplePool objectTypes() {
		return objectTypes;
	}

	public static SimplePool pages() {
		return pages;
	}

	public static SimplePool privs() {
		return privs;
	}

	public static SimplePool media() {
		return media;
	}

	public static SimplePool tasks() {
		return tasks;
	}

	public static SimplePool designerUsers() {
		return designerUsers;
	}

	public static SimplePool designerHistory() {
		return designerHistory;
	}

	public static PairPool designerUsersTypes() {
		return designerUsersTypes;
	}
}
