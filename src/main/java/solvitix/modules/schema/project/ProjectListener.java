package solvitix.modules.schema.project;

import torn.schema.Schema;

/**
 * Told when a schema of the project is opened (loaded or made), closed and stored.
 */
public interface ProjectListener {
	
	void schemaOpened(Schema schema);
	
	void schemaClosed(Schema schema);
	
	void schemaStored(Schema schema);
}
