// Stand-in for the jPALIO services: the pools of the versioner, the versions of a portal and their files.
package palio.services.versioner;

import torn.omea.framework.core.std.SimplePool;

public class VersionerMetaData {

	private static final VersionerMetaData instance = new VersionerMetaData();

	static {
		new SimplePool("versions", Long.class).attributes("name", "create-date", "description").reference("parent", "versions");
		new SimplePool("files", Long.class).attributes("create-date").reference("version", "versions").reference("diff-version", "versions");
	}

	public static VersionerMetaData getInstance() {
		return instance;
	}
}
