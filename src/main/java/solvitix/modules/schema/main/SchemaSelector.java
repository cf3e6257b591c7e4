/*
 * Shows a project's schema holders in a Swing tree and drives their file operations from a context
 * menu. The tree model puts a single localized repository node beside the loose schemas, and
 * holders that have a database file are nested under it. A renderer presentation turns each
 * holder's state into icon, date, colour and boldness. Popup items all report to one MenuListener,
 * which picks the action by comparing the item's command with the label constants. Opening and
 * saving share one JFileChooser, whose last directory is kept in the global configuration under
 * "erd.storage.sc".
 */
package solvitix.modules.schema.main;

import static solvitix.gui.MenuFactory.addSeparatorIfNone;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import solvitix.modules.schema.GenerateScriptDialog;
import solvitix.modules.schema.SendToServerDialog;
import solvitix.modules.schema.io.FileChooserFilter;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.torn.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.schema.SchemaException;
import torn.util.ResourceManager;

public class SchemaSelector extends TreeSelector
{
	/**
	 * Builds the tree model and presentation, then a JTree over them, and hands both to the
	 * private constructor. The load action's synchronous handler is overridden so the repository
	 * stays expanded after new database files arrive.
	 */
	public static SchemaSelector create(final DefaultSchemaProject project)
	{
		final ObjectTreeModel tree = create(project.getSchemas(), project.getChanges());
		
		final AbstractPresentation<Object> presentation = new AbstractPresentation<Object>()
			{
				public String getTitle(Object object)
					throws ResultUnavailableException
				{	return object.toString();
				}
				
				public Icon getIcon(Object object) 
					throws ResultUnavailableException
				{	
					// Only the repository node gets the database-search icon; every other node,
					// holders included, gets the schema icon.
					if (REPOSITORY.equals(object))
						return ResourceManager.getIcon("small/search-in-database.gif");
					return ResourceManager.getIcon("main/schema.gif");
				}
				public String getInfo(Object object)
					throws ResultUnavailableException
				{	if (object instanceof SchemaHolder)
					{	final SchemaHolder holder = (SchemaHolder)object;
						// The creation date is shown only for holders with a database file in
						// EMPTY, LOADING or READY state, so a DIRTY or SAVING holder shows no info
						// text.
						if (holder.getDbFile() != null)
						{	if (holder.isStateOneOf(SchemaHolder.SchemaState.EMPTY, SchemaHolder.SchemaState.LOADING, SchemaHolder.SchemaState.READY))
							{	return DataFormats.dateFormat.format(holder.getDbFile().getCreateTime());
							}
						}
					}
					return null;
				}
				public Color getColor(Object object)
					throws ResultUnavailableException
				{	if (object instanceof SchemaHolder)
					{	final SchemaHolder holder = (SchemaHolder)object;
						// EMPTY and LOADING holders are greyed; a null colour leaves the
						// renderer's default.
						if (holder.isStateOneOf(SchemaHolder.SchemaState.EMPTY, SchemaHolder.SchemaState.LOADING))
						{	return Color.gray;
						}
					}
					return null;
				}
				public int getStyle(Object object)
					throws ResultUnavailableException
				{	return object instanceof SchemaHolder && ((SchemaHolder)object).isStateOneOf(SchemaHolder.SchemaState.DIRTY) ? Font.BOLD : Font.PLAIN;
				}
			};
		// The invisible root lets the repository node and the loose schemas appear as top-level
		// rows, and root handles let the repository be expanded.
		final JTree jTree = new JTree(SwingModels.createTree(tree, project.getChanges()));
		jTree.setRootVisible(false);
		jTree.setShowsRootHandles(true);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
		
		return new SchemaSelector(project, tree, jTree,
			new LoadDatabaseFilesAction(project)
			{
				public void handleSynchronous(Collection<DatabaseSchemaFile> newFiles)
				{	super.handleSynchronous(newFiles);
					keepRepositoryExpanded(jTree);
				}
			});
	}
	
	/**
	 * Collapsing and re-expanding the repository path makes the JTree re-read its children.
	 * Collapsing can change the selection, so the selection path is captured first and restored
	 * afterwards.
	 */
	private static void keepRepositoryExpanded(JTree jTree)
	{
		final TreePath selectionPath = jTree.getSelectionPath();
		// Matches the parent function, where REPOSITORY's parent is ObjectTreeModel.ROOT.
		final TreePath pathToRepository = new TreePath(new Object[]{ObjectTreeModel.ROOT, REPOSITORY});
		jTree.collapsePath(pathToRepository);
		jTree.expandPath(pathToRepository);
		jTree.setSelectionPath(selectionPath);
	}
	
	private SchemaSelector(final DefaultSchemaProject project, ObjectTreeModel treeModel, JTree jTree, final LoadDatabaseFilesAction loadDatabaseFilesAction)
	{	
		// The scroll pane is wrapped in an ObjectTransferBorder bound to the load action, and the
		// schema set is passed as the selectable objects.
		super(jTree, new ObjectTransferBorder(new JScrollPane(jTree), loadDatabaseFilesAction), treeModel, project.getSchemas());
		this.project = project;
		this.loadDatabaseFilesAction = loadDatabaseFilesAction;
		this.openSave_filter = new FileChooserFilter("sc", Language.getText("schema.ui.schema-file") + " (*.sc)");
		this.openSave_dialog = new JFileChooser();
		openSave_dialog.addChoosableFileFilter(openSave_filter);
		// Preselects "*.sc" in the last stored directory so the first dialog opens where the user
		// last worked.
		openSave_dialog.setSelectedFile(new File(Home.getGlobalConfiguration().getString("erd.storage.sc", ""), "*.sc"));
		this.setAutoSelectionEnabled(true);
		this.setPopupHandler(createPopupHandler());
		// Runs one load as soon as the selector exists, so repository entries appear without user
		// action.
		this.loadDatabaseFilesAction.refresh();
	}
	
	public DefaultSchemaProject getProject()
	{	return project;
	}
	

	private final DefaultSchemaProject project;
	
	
	/**
	 * A localized string serves as the repository node itself, and code recognises it with equals,
	 * not by type.
	 */
	private static final Object REPOSITORY = Language.getText("schema.ui.repository");
	private final static StaticSetModel<Object> REPOSITORY_MODEL =	new StaticSetModel<Object>(Spaces.anything, Collections.singleton(REPOSITORY));
	private final LoadDatabaseFilesAction loadDatabaseFilesAction;


	/**
	 * Parent rule: the repository and holders without a database file hang from ROOT, and holders
	 * with one hang from REPOSITORY. Both functions are registered with the project's change
	 * model, so they receive notices when holders change. The set model joins the one-element
	 * repository set with the schemas.
	 */
	private static ObjectTreeModel create(ObjectSetModel<SchemaHolder> schemas, ObjectChangesModel<SchemaHolder> changes)
	{
		final DynamicFunction<Object, Object> parentFunction = new DynamicFunction<Object, Object>()
		{	public Object getResult(Object object)
			throws ResultUnavailableException 
			{
				if (REPOSITORY.equals(object))
					return ObjectTreeModel.ROOT;
				if (object instanceof SchemaHolder && ((SchemaHolder)object).getDbFile() != null)
					return REPOSITORY;
				return ObjectTreeModel.ROOT;
			}
		};
		
		changes.addObjectChangesListener(parentFunction);
		
		// sort key of a tree node; the repository node (no holder) comes first
		class SchemaSortBy implements Comparable<SchemaSortBy>
		{	private final SchemaHolder holder;
			
			SchemaSortBy(SchemaHolder holder)
			{	this.holder = holder;
			}
			
			/**
			 * A null holder marks the repository, which sorts before every schema; schemas sort by
			 * toString. Example: comparing repository with holder "A" gives -1, and "A" with "B"
			 * gives a negative value.
			 */
			public int compareTo(SchemaSortBy other)
			{	if (holder == null)
					return other.holder == null ? 0 : -1;
				if (other.holder == null)
					return 1;
				return holder.toString().compareTo(other.holder.toString());
			}
		}
		
		final DynamicFunction<Object, SchemaSortBy> sortBy = new DynamicFunction<Object, SchemaSortBy>()
			{	public SchemaSortBy getResult(Object object)
				throws ResultUnavailableException 
				{	return object instanceof SchemaHolder ? new SchemaSortBy((SchemaHolder)object) : new SchemaSortBy(null);
				}
			};
		changes.addObjectChangesListener(sortBy);
		
		return new SetBasedTreeModel
		(	new CompoundSetModel
			(	false, 
				REPOSITORY_MODEL,
				schemas
			),
			parentFunction, sortBy, Comparators.default_ascending
		);				
	}



	/**
	 * The popup is rebuilt on every request and depends on the clicked object's state. saveAll is
	 * set when any holder in the project is DIRTY.
	 */
	private SelectorPopupHandler createPopupHandler()
	{	
		return new SelectorPopupHandler()
			{
				public JPopupMenu createMenuForObject(final Object object, Point point)
				{	
					JPopupMenu result = new JPopupMenu();
					boolean saveAll = false;
					for (SchemaHolder holder : project.getSchemas().getObjects())
					{	if (holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY))
							saveAll = true;
					}
					if (object instanceof SchemaHolder)
					{	
						final SchemaHolder holder = (SchemaHolder)object;
						
						// Editing can start only on an unmodified copy taken from the repository.
						if (holder.isStateOneOf(SchemaHolder.SchemaState.READY) && holder.getDbFile() != null  )
							addSeparatorIfNone(result).add(menuListener.createItem(START_EDIT));
						if (holder.isStateOneOf(SchemaHolder.SchemaState.READY, SchemaHolder.SchemaState.DIRTY))
							addSeparatorIfNone(result).add(menuListener.createItem(GENERATE_SCRIPT));
						final JMenu file = new JMenu(CommonsLanguage.getText("generics.file"));
						addSeparatorIfNone(result).add(file);
						menuListener.createMenu(
							file.getPopupMenu(), true, true,
							holder.isStateOneOf(SchemaHolder.SchemaState.DIRTY),
							saveAll
						);
						if (holder.isStateOneOf(SchemaHolder.SchemaState.READY, SchemaHolder.SchemaState.DIRTY))
						{	addSeparatorIfNone(file.getPopupMenu());
							file.add(menuListener.createItem(SAVE_ON_DISC));
							file.add(menuListener.createItem(SEND_TO_SERVER));
						}
						// Close is offered unless the holder is a READY repository copy. Example:
						// a DIRTY local holder gets Generate script, File (New, Open, Save, Save
						// all, Save on disc, Send to server), Close, and the load action.
						if (holder.getDbFile() == null || !holder.getState().equals(SchemaHolder.SchemaState.READY))
						{	addSeparatorIfNone(result).add(menuListener.createItem(CLOSE));
						}
					} else {
						final JMenu file = new JMenu(CommonsLanguage.getText("generics.file"));
						result.add(file);
						menuListener.createMenu(file.getPopupMenu(), true, true, false, saveAll);
					}
					// The load action ends every popup, whatever was clicked.
					addSeparatorIfNone(result).add(loadDatabaseFilesAction);
					return result;
				}
				public void performDoubleClick(final Object object)
				{
				}
				public boolean isNullAllowed()
				{	return true;
				}
			};
	}
	
	/**
	 * Starts in the holder's own directory when it has a file, and remembers the chosen directory
	 * only when the user approves. The repaint refreshes styling such as the bold DIRTY font after
	 * a successful save.
	 */
	private boolean saveOnDisc(SchemaHolder schemaHolder)
	{	
		if (schemaHolder.getFile() != null && schemaHolder.getFile().getParentFile() != null)
			openSave_dialog.setCurrentDirectory(schemaHolder.getFile().getParentFile());
		if (openSave_dialog.showSaveDialog(getPane()) == JFileChooser.APPROVE_OPTION)
		{
			Home.getGlobalConfiguration().setString("erd.storage.sc", openSave_dialog.getCurrentDirectory().getAbsolutePath());
			// The chosen file goes through the filter's extend before saving.
			boolean result = saveOnDisc(schemaHolder, openSave_filter.extend(openSave_dialog.getSelectedFile()));
			if (result)
				getPane().repaint();
			return result;
		}
		else return false;
	}
	
	/**
	 * Save order: the existing disk file first, then the server for repository holders, and only
	 * then a save dialog for a never-saved schema.
	 */
	private boolean save(SchemaHolder schemaHolder)
	{	return schemaHolder.getFile() != null ? 
			saveOnDisc(schemaHolder, schemaHolder.getFile()) : 
			schemaHolder.getDbFile() != null ? sendToServer(schemaHolder) : saveOnDisc(schemaHolder);
	}
	
	/**
	 * Every exception from saveAs is shown to the user and reported as false, so callers see only
	 * success or failure.
	 */
	private boolean saveOnDisc(SchemaHolder schemaHolder, File file)
	{	try
		{	
			return project.saveAs(schemaHolder, file);
		} 
		catch (Exception e) 
		{	Messages.showErrorMessage(Language.getText("schema.error.cannot-save-schema"), e);
			return false;
		}
	}
	
	private void openFromDisc()
	{	
		if (openSave_dialog.showOpenDialog(getPane()) == JFileChooser.APPROVE_OPTION)
		{	Home.getGlobalConfiguration().setString("erd.storage.sc", openSave_dialog.getCurrentDirectory().getAbsolutePath());
			project.addFile(openSave_dialog.getSelectedFile());
		}
	}
	
	private boolean sendToServer(final SchemaHolder holder)
	{
		// A one-element array lets the anonymous dialog subclass set a flag. It is read as soon as
		// the constructor returns, so true means the overridden callback finished without throwing
		// by then.
		final boolean[] save = {false};
		new SendToServerDialog(project.getContext().getFrame(), project, holder)
		{	public void sendToServer(String schemaName, String schemaVersion) throws SchemaException, IOException, OmeaException
			{	project.sentToServer(holder, schemaName, schemaVersion);
				save[0] = true;
			}
		};
		return save[0];
	}
	
	private void generateScript(SchemaHolder holder)
	{
		try
		{
			// The dialog is created as an empty anonymous subclass, and any OmeaException it
			// throws is shown in an error message.
			new GenerateScriptDialog(project.getContext().getFrame(),
										project, holder)
			{
			};
		}
		catch (OmeaException e)
		{
			Messages.showErrorMessage(e);
		}
	}
	
	/**
	 * Only DIRTY holders prompt, and a schema that has neither file nor database file gets the
	 * "new schema" wording.
	 */
	private void close(SchemaHolder schemaHolder)
	{	if (schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY))
		{	switch(Messages.showOptionDialog(getPane(),
				schemaHolder.getFile() == null && schemaHolder.getDbFile() == null ?
				Language.getText("schema.file.save-new-schema") :
				Language.getText("schema.file.save-modified-schema", schemaHolder.toString()),
				JOptionPane.YES_NO_CANCEL_OPTION))
				{	case JOptionPane.YES_OPTION:
						if (!save(schemaHolder))
							return;
					// YES falls through to here after a successful save, so the holder is
					// disposed; a failed save returns early. Cancel or a dismissed dialog returns
					// without disposing.
					case JOptionPane.NO_OPTION:
						break;
					default:
						return;
				}
		}
		
		project.dispose(schemaHolder);
	}
	
	/**
	 * Scans other holders copied from the same database code. Example: editing version 1.2 while
	 * 1.3 of the same code is loaded sets warningNotLast, because compareVersions returns a
	 * negative value.
	 */
	private void startEdit(SchemaHolder holder)
	{
		assert holder.getState() == SchemaHolder.SchemaState.READY && holder.getDbFile() != null;
		boolean warningNotLast = false;
		boolean warningNotOne = false;
		
		for (final SchemaHolder another : project.getSchemas().getObjects())
		{
			if (another == holder || another.getDbFile() == null || !another.getDbFile().getCode().equals(holder.getDbFile().getCode()))
				continue;
				
			if (VersionUtils.compareVersions(holder.getDbFile().getVersion(), another.getDbFile().getVersion()) < 0)
				warningNotLast = true;

			if (another.isStateOneOf(SchemaHolder.SchemaState.DIRTY, SchemaHolder.SchemaState.SAVING))
				warningNotOne = true;
		}

		// The concurrent-edit confirmation comes before the old-version one, and declining either
		// aborts without changing the project.
		if (warningNotOne && !Messages.confirm(getPane(), Language.getText("schema.file.start-edit.confirm-second")))
			return;
		
		if (warningNotLast && !Messages.confirm(getPane(), Language.getText("schema.file.start-edit.confirm-old")))
			return;
			
		// Re-expands the repository, because starting an edit changes the project's holders.
		project.startEditionAndCloneOriginal(holder);
		keepRepositoryExpanded(getControl());
	}

	private final FileChooserFilter openSave_filter;
	private final JFileChooser openSave_dialog;

	/**
	 * These localized labels are also the action commands MenuListener compares against, so each
	 * must be distinct.
	 */
	private static final String NEW = Language.getText("schema.file.new");
	private static final String SAVE = CommonsLanguage.getText("generics.save");
	private static final String SAVE_ALL = CommonsLanguage.getText("generics.save-all");
	private static final String SAVE_ON_DISC = Language.getText("schema.file.save-on-disc");
	private static final String OPEN_FROM_DISC = Language.getText("schema.file.open-from-disc");
	private static final String SEND_TO_SERVER = Language.getText("schema.file.send-to-server");  
	private static final String GENERATE_SCRIPT = Language.getText("schema.generate");
	private static final String START_EDIT = Language.getText("schema.file.start-edit");
	private static final String CLOSE = CommonsLanguage.getText("generics.close");

	/**
	 * Items carry their label as text and no explicit command, so the action command is the label
	 * and each branch matches one constant. The target is the current selection, not the object
	 * that was right-clicked.
	 */
	private class MenuListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) 
		{	
			final SchemaHolder holder = (SchemaHolder)getSelectedItem();
			if (e.getActionCommand().equals(NEW)) project.openEmpty();
			else if (e.getActionCommand().equals(SAVE)) {if (holder != null) {save(holder);}}
			else if (e.getActionCommand().equals(SAVE_ALL))
			{
				// The loop runs over a copy, so changes to the schema set during a save don't
				// disturb it; only DIRTY holders are saved.
				for (SchemaHolder each : new ArrayList<SchemaHolder>(project.getSchemas().getObjects()))
					if (each.isStateOneOf(SchemaHolder.SchemaState.DIRTY))
						save(each);
			}
			else if (e.getActionCommand().equals(SAVE_ON_DISC)) {if (holder != null) {saveOnDisc(holder);}}
			else if (e.getActionCommand().equals(OPEN_FROM_DISC)) {openFromDisc();}
			else if (e.getActionCommand().equals(SEND_TO_SERVER)) {if (holder != null) sendToServer(holder);}
			else if (e.getActionCommand().equals(CLOSE)) {if (holder != null) close(holder);}
			else if (e.getActionCommand().equals(START_EDIT)) {if (holder != null) startEdit(holder);}
			else if(e.getActionCommand().equals(GENERATE_SCRIPT))
			{
				if(holder != null)
					generateScript(holder);
			}
		}
		
		/**
		 * Builds up to two groups, New/Open and Save/Save all, and each non-empty group starts
		 * with a separator if the menu lacks one.
		 */
		private void createMenu(JPopupMenu menu, boolean addNew, boolean addOpenFromDisc, boolean addSave, boolean addSaveAll)
		{	if (addNew || addOpenFromDisc)
			{	addSeparatorIfNone(menu);
				if(addNew) {menu.add(createItem(NEW));}
				if(addOpenFromDisc) {menu.add(createItem(OPEN_FROM_DISC));}
			}
			if (addSave || addSaveAll)
			{	addSeparatorIfNone(menu);
				if (addSave) {menu.add(createItem(SAVE));}
				if (addSaveAll) {menu.add(createItem(SAVE_ALL));}
			}
		}
		
		public JMenuItem createItem(String option)
		{	JMenuItem item = new JMenuItem(option);
			// One listener instance serves every item, so dispatch relies only on the command
			// string.
			item.addActionListener(this);
			return item;
		}
	}	
	
	private final MenuListener menuListener = new MenuListener(); 

	/**
	 * Fills an outside File menu with only New and Open from disc, since no holder context exists
	 * there.
	 */
	public void createFileMenu(JPopupMenu file)
	{
		menuListener.createMenu(file, true, true, false, false);
	}
}
