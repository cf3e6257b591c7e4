/*
 * Keeps the list of schema holders for the schema module, loads file-based schemas on a background
 * daemon thread, and tells project listeners when a schema is opened, stored or closed. addFile
 * registers a holder and queues it with the loader. The loader calls holder.load() off the Swing
 * thread and then fires schemaOpened on the event dispatch thread. sentToServer writes a schema to
 * text and puts it through the session. It then disposes of any clean holder with the same
 * database id, and either rebinds a dirty database-backed holder or adds a new holder for the
 * stored file. Every schema built by createSchema shares one properties object, seen through a
 * restricted view.
 */
package solvitix.modules.schema.project;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import solvitix.modules.schema.SchemaManager;

import palio.application.util.Messages;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.utils.JavaUtils;
import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaProject;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.util.DefaultProperties;
import torn.schema.util.DefaultSchema;
import torn.schema.util.DefaultSchemaStorageHandler;
import torn.schema.util.RestrictedProperties;

public final class DefaultSchemaProject implements SchemaProject {
	
	/**
	 * Shared writer used by both dumpSchema and sentToServer, so both produce the same text for a
	 * given schema.
	 */
	public static final DefaultSchemaStorageHandler storageHandler = new DefaultSchemaStorageHandler();
	
	/**
	 * Installed on every schema made by createSchema, so schema errors surface as a dialog titled
	 * "Schema error" instead of propagating.
	 */
	private static final DefaultSchema.ErrorHandler errorHandler = new DefaultSchema.ErrorHandler() { 
		public void handleError(Schema schema, SchemaException error) {
			Messages.showErrorMessage("Schema error", error);
		}
	};
	
	/* schema opening */
	private class SchemaLoader extends Thread {
		/**
		 * Work queue guarded by its own monitor: queueLoading adds to it and notifies, and run
		 * waits on it and removes from the front, so holders load in the order they were queued.
		 */
		private final List<SchemaHolder> schemasToOpen = new LinkedList<SchemaHolder>();
	
		/**
		 * The thread starts inside the constructor, so creating a loader is enough to begin
		 * consuming the queue; being a daemon, it does not keep the JVM alive.
		 */
		public SchemaLoader() {
			setDaemon(true);
			start();
		}
	
		public void run() {
			// Only the dequeue is done under the lock; the load itself runs outside it, so new
			// holders can be queued while a slow load is in progress. An interrupt during the wait
			// ends the thread for good.
			for ( ; ; ) {
				SchemaHolder holder;
				synchronized (schemasToOpen) {
					while (schemasToOpen.isEmpty()) {
						try {
							schemasToOpen.wait();
						} 
						catch (InterruptedException e) {
							return;
						}
					}
					holder = schemasToOpen.remove(0);
				}
				
				try {
					// schemaOpened fires only when load() returns true, and always via invokeLater
					// so listeners run on the Swing thread; any exception is shown and the loop
					// moves on to the next holder.
					if (holder.load())
						SwingUtilities.invokeLater(new Runnable() { public void run() {
						fireSchemaOpened(holder);
					}});
				}
				catch (Exception e) {
					Messages.showErrorMessage(e);
				}
			}
		}
		
		public void queueLoading(SchemaHolder holder) {
			synchronized (schemasToOpen) {
				schemasToOpen.add(holder);
				schemasToOpen.notifyAll();
			}
		}
		
	}
	/**
	 * Created lazily by the first startOpening call, so a project that never opens a file never
	 * starts a thread.
	 */
	private SchemaLoader loader = null;
	
	/* schemaManager */
	public final SchemaManager context;
	
	public DefaultSchemaProject(final SchemaManager context) {
		this.context = context;
		initializeProperties();
	}
	
	
	public void selectElement(Element element) {
		context.selectElement(element);
	}
	public Schema getSelectedSchema() {
		return context.getSelectedSchema();
	}
	public SchemaManager getContext() {
		return context;
	}
	
	/* schemas */
	private final StaticSetModel<SchemaHolder> schemaHolders = new StaticSetModel<SchemaHolder>( Spaces.<SchemaHolder>javaClass(SchemaHolder.class) ); 
	public ObjectSetModel<SchemaHolder> getSchemas() {
		return schemaHolders;
	}
	
	private final ObjectChangesSupport<SchemaHolder> changes = new ObjectChangesSupport<SchemaHolder>( Spaces.<SchemaHolder>javaClass(SchemaHolder.class) );
	public ObjectChangesModel<SchemaHolder> getChanges() {
		return changes;
	}
	/**
	 * Delivers the change on the event dispatch thread, calling directly when already there and
	 * posting otherwise.
	 */
	public void fireSchemaHolderChanged(final SchemaHolder holder) {
		if (SwingUtilities.isEventDispatchThread())
			changes.objectChanged(holder);
		else SwingUtilities.invokeLater(new Runnable() { public void run() {
			changes.objectChanged(holder);
		}});
	}
	
	/* schema opening / creating */
	DefaultSchema createSchema() {
		// Schemas get the restricted properties view, not the full object, so they cannot freely
		// change the project-wide settings.
		DefaultSchema schema = new DefaultSchema( this, schemaImplementationPropertiesRestricted );
		schema.setErrorHandler(errorHandler);
		return schema;
	}
	
	public void startOpening(SchemaHolder schemaHolder) {
		// Holders that report they cannot be loaded are skipped silently and never reach the
		// queue.
		if ( !schemaHolder.canBeLoaded() ) return;
		if (loader == null) 
			loader = new SchemaLoader();
		loader.queueLoading(schemaHolder);
	}
	
	public void addFile(File file) {
		SchemaHolder holder = new SchemaHolder(this);
		holder.setFile(file);
		schemaHolders.addObject(holder);
		startOpening(holder);
	}
	/**
	 * Unlike addFile, the holder is only listed and not queued; loading it needs a later
	 * startOpening call.
	 */
	public void addDBFile(DatabaseSchemaFile file) {
		SchemaHolder holder = new SchemaHolder(this);
		holder.setDBFile(file);
		schemaHolders.addObject(holder);
	}
	
	/**
	 * Runs synchronously: the holder goes from LOADING to READY with a fresh schema, and
	 * schemaOpened fires on the caller's thread.
	 */
	public void openEmpty() {
		final SchemaHolder schemaHolder = new SchemaHolder(this);
		schemaHolder.setState(SchemaHolder.SchemaState.LOADING);
		
		schemaHolder.setSchema(createSchema());
		schemaHolder.setState(SchemaHolder.SchemaState.READY);
		schemaHolders.addObject(schemaHolder);
		fireSchemaOpened(schemaHolder);
	}
	
	/**
	 * The edited holder becomes DIRTY, and a new holder bound to the same database file is listed
	 * beside it. That new holder is not loaded, so the stored copy remains available unchanged.
	 */
	public void startEditionAndCloneOriginal(SchemaHolder schema) {
		schema.setState(SchemaHolder.SchemaState.DIRTY);		
		changes.objectChanged(schema);
		
		SchemaHolder originalSchema = new SchemaHolder(this);
		originalSchema.setDBFile(schema.getDbFile());
		schemaHolders.addObject(originalSchema);
	}
	
	/**
	 * DIRTY and SAVING holders are skipped, so the holder being edited or sent is never treated as
	 * the one its upload replaces.
	 */
	private SchemaHolder searchForSchema(Long id) {
		for (SchemaHolder holder : schemaHolders.getObjects()) {
			if ( holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY, SchemaHolder.SchemaState.SAVING) ) continue;
			DatabaseSchemaFile file = holder.getDbFile();
			if (file != null && file.getId().equals(id))
				return holder;
		}
		return null;
	}
	
	/* schema ops */
	public boolean saveAs(SchemaHolder holder, File file) throws IOException, SchemaException {
		boolean result = holder.saveAs(file);
		if (result)
			fireSchemaStored(holder);
		return result;
	}
	
	/**
	 * Returns the same text sentToServer would upload, without changing holder state or contacting
	 * the session.
	 */
	public String dumpSchema(SchemaHolder schemaToSave) throws OmeaException, SchemaException, IOException {
		assert schemaToSave != null && schemaToSave.getSchema() != null;
		
		StringWriter writer = new StringWriter(16*1024);
		try {
			storageHandler.store(schemaToSave.getSchema(), new PrintWriter(writer));
			writer.flush();
		}
		finally {
			writer.close();
		}
		return writer.toString();
	}
	
	/**
	 * The holder stays in SAVING while the text is written and sent, and listeners are told of the
	 * state change before and after.
	 */
	public void sentToServer(SchemaHolder schemaToSave, String schemaName, String schemaVersion) 
		throws OmeaException, SchemaException, IOException {
		assert schemaToSave != null && schemaToSave.getSchema() != null && 
			   !JavaUtils.isEmpty(schemaName) && !JavaUtils.isEmpty(schemaVersion);
      
		// A dirty holder that still has a database file is an edited copy of a stored schema (see
		// startEditionAndCloneOriginal); after upload it is rebound rather than duplicated.
		boolean floatingSchema = schemaToSave.isStateOneOf(SchemaHolder.SchemaState.DIRTY) && schemaToSave.getDbFile() != null;
		// Restored in the finally block when the upload does not finish, so a failed send leaves
		// the holder as it was.
		SchemaHolder.SchemaState stateBefore = schemaToSave.getState();
		boolean sent = false;
      
      // setting saving state
      schemaToSave.setState(SchemaHolder.SchemaState.SAVING);
		changes.objectChanged(schemaToSave);
     
		try {
			StringWriter writer = new StringWriter(16*1024);
			try {
				storageHandler.store(schemaToSave.getSchema(), new PrintWriter(writer));
				writer.flush();
			}
			finally {
				writer.close();
			}
			DatabaseSchemaFile file = context.getSession().schemaPut( schemaName, schemaVersion, writer.toString() );
			
			// A clean holder already showing the same database id is disposed, so only one listed
			// holder maps to the stored file.
			SchemaHolder replacedSchema = searchForSchema(file.getId());
			if (replacedSchema != null)
				dispose(replacedSchema);
			
			// Inside the lock, a floating holder drops its local file and takes the new database
			// file. Any other holder stays as it is, and a new unloaded holder is added for the
			// stored file.
			if (floatingSchema) {
				synchronized (schemaToSave) {
					schemaToSave.setFile(null);
					schemaToSave.setDBFile(file);
					schemaToSave.setState(SchemaHolder.SchemaState.READY);
				}
				fireSchemaStored(schemaToSave);
			}
			else
				addDBFile(file);
			sent = true;
		}
		finally {
			// at the end of operation set state to READY, or back to what it was when nothing was sent
			schemaToSave.setState(sent ? SchemaHolder.SchemaState.READY : stateBefore);
			// Runs whether the send succeeded or threw, so listeners always see the holder leave
			// SAVING.
			changes.objectChanged(schemaToSave);
		}
	}
	
	/**
	 * The holder leaves the set first; its schema is disposed and schemaClosed fires only if a
	 * schema was ever loaded.
	 */
	public void dispose(SchemaHolder schemaHolder) {
		schemaHolders.removeObject(schemaHolder);
		
		synchronized (schemaHolder) {
			if ( schemaHolder.getSchema() != null ) {
				((DefaultSchema)schemaHolder.getSchema()).dispose();
				fireSchemaClosed(schemaHolder);
			}
		}
	}
	
	/* listeners */
	private final List<ProjectListener> listeners = new ArrayList<ProjectListener>();
	
	/**
	 * The fire methods below go through this list in the order of registration.
	 */
	public void addProjectListener(ProjectListener l) {
		listeners.add(l);
	}
	
	public void removeProjectListener(ProjectListener l) {
		listeners.remove(l);
	}
	
	private void fireSchemaClosed(SchemaHolder schemaHolder) {
		for (ProjectListener listener : listeners) {
			listener.schemaClosed( schemaHolder.getSchema() );
		}
	}
	
	private void fireSchemaStored(SchemaHolder holder) {
		for (ProjectListener listener : listeners) {
			listener.schemaStored( holder.getSchema() );
		}
	}
	
	public void fireSchemaOpened(SchemaHolder schemaHolder) {
		for (ProjectListener listener : listeners)
			listener.schemaOpened(schemaHolder.getSchema());
	}
	
	/* properties */
	private final DefaultProperties schemaImplementationProperties = new DefaultProperties(this);
	/**
	 * Wraps the full properties object; the callback in the middle position allows only the
	 * "template" property, and the other two positions deny everything.
	 */
	private final Properties schemaImplementationPropertiesRestricted =
		new RestrictedProperties(schemaImplementationProperties, 
								 RestrictedProperties.ALWAYS_DENY,
								 new RestrictedProperties.RestrictedAction() {
			public boolean allowAction(String property) {
			return "template".equals(property);
			}},
			RestrictedProperties.ALWAYS_DENY);
	/**
	 * Creates the three defaults once per project; a SchemaException here is ignored, so a
	 * property that fails to be created is simply left absent.
	 */
	private void initializeProperties() {
		try {
			schemaImplementationProperties.create("propertiesEditor", Boolean.FALSE, null);
			schemaImplementationProperties.create("antialiasing", Boolean.TRUE, null);
			schemaImplementationProperties.create("template", null, null);
		} catch (SchemaException ignored) {}
	}
	
	/**
	 * Writes through the unrestricted object, so this call is not subject to the restricted view
	 * given to schemas; a failing write is ignored.
	 */
	public void setActiveTemplate(Template template) {
		try {
			schemaImplementationProperties.putValue("template", template);
		} catch (SchemaException ignored) {}
	}
	
	/* libraries */
	private final Map<String, SymbolLibrary> libraries = new HashMap<String, SymbolLibrary>();
	
	/**
	 * Library names must be unique; with assertions off, a repeated name silently replaces the
	 * earlier library.
	 */
	public void openLibrary(String libraryName, SymbolLibrary library) {
		assert libraries.containsKey(libraryName) == false;
		libraries.put(libraryName, library);
	}
	
	/**
	 * Returns the live values view of the map, so it reflects libraries opened later.
	 */
	public Collection<SymbolLibrary> getLibraries() {
		return libraries.values();
	}
}
