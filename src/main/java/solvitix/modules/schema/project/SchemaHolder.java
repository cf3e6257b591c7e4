package solvitix.modules.schema.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import solvitix.util.Language;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.util.DefaultSchema;
import torn.schema.util.InteractionMode;

/**
 * A schema of the project and where it comes from: a file on disc, a schema file of the server's
 * repository, or neither (a new schema). The schema is loaded on demand (EMPTY, LOADING, READY);
 * a change of the schema makes it DIRTY, and it is SAVING while it is sent to the server.
 * A repository schema can only be looked at until its edition is started (it is DIRTY then).
 */
public final class SchemaHolder {
	
	public enum SchemaState { EMPTY, LOADING, READY, DIRTY, SAVING }
	
	private final DefaultSchemaProject project;
	private SchemaState state = SchemaState.EMPTY;
	private File file;
	private DatabaseSchemaFile dbFile;
	private Schema schema;
	
	public SchemaHolder(DefaultSchemaProject project) {
		this.project = project;
	}
	
	public synchronized SchemaState getState() {
		return state;
	}
	
	public synchronized void setState(SchemaState state) {
		this.state = state;
		updateMode();
	}
	
	public synchronized boolean isStateOneOf(SchemaState... states) {
		for (SchemaState each : states)
			if (each == state)
				return true;
		return false;
	}
	
	public synchronized File getFile() {
		return file;
	}
	
	public synchronized void setFile(File file) {
		this.file = file;
	}
	
	public synchronized DatabaseSchemaFile getDbFile() {
		return dbFile;
	}
	
	public synchronized void setDBFile(DatabaseSchemaFile dbFile) {
		this.dbFile = dbFile;
		updateMode();
	}
	
	public synchronized Schema getSchema() {
		return schema;
	}
	
	public synchronized void setSchema(Schema schema) {
		this.schema = schema;
		((DefaultSchema)schema).addPropertyChangeListener("modified", e -> modified());
		updateMode();
	}
	
	private void updateMode() {
		if (schema != null)
			((DefaultSchema)schema).setInteractionMode(dbFile == null || state == SchemaState.DIRTY || state == SchemaState.SAVING ? 
				InteractionMode.EDIT : InteractionMode.VIEW);
	}
	
	private void modified() {
		synchronized (this) {
			if (state != SchemaState.READY) return;
			state = SchemaState.DIRTY;
		}
		project.fireSchemaHolderChanged(this);
	}
	
	public synchronized boolean canBeLoaded() {
		return state == SchemaState.EMPTY && (file != null || dbFile != null);
	}
	
	/**
	 * Loads the schema from its file or from the server; false when there is nothing to load.
	 */
	public boolean load() throws Exception {
		File file;
		DatabaseSchemaFile dbFile;
		synchronized (this) {
			if (!canBeLoaded()) return false;
			state = SchemaState.LOADING;
			file = this.file;
			dbFile = this.dbFile;
		}
		project.fireSchemaHolderChanged(this);
		try {
			DefaultSchema loaded = project.createSchema();
			try (Reader in = file != null ? 
					new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8) :
					new StringReader(project.getContext().getSession().schemaGet(dbFile.getId()))) {
				DefaultSchemaProject.storageHandler.load(in, loaded);
			}
			synchronized (this) {
				setSchema(loaded);
				setState(SchemaState.READY);
			}
			return true;
		}
		catch (Exception e) {
			setState(SchemaState.EMPTY);
			throw e;
		}
		finally {
			project.fireSchemaHolderChanged(this);
		}
	}
	
	/**
	 * Writes the schema to the file. A schema of the disc or a new one is then that file's schema;
	 * a repository schema stays one.
	 */
	public boolean saveAs(File file) throws IOException, SchemaException {
		synchronized (this) {
			try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
				DefaultSchemaProject.storageHandler.store(schema, out);
			}
			if (dbFile == null) {
				this.file = file;
				setState(SchemaState.READY);
			}
		}
		project.fireSchemaHolderChanged(this);
		return true;
	}
	
	public synchronized String toString() {
		if (file != null) return file.getName();
		if (dbFile != null) return dbFile.getCode() + " " + dbFile.getVersion();
		return Language.getText("schema.ui.new-schema");
	}
}
