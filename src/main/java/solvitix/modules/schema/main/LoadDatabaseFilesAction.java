/*
 * Runs the fetch of the repository's schema list off the caller's thread and reports its progress
 * as an object transfer. The refresh method sets WAITING before it starts a daemon thread that
 * calls the session's schemaList. On success, the event thread sets READY and adds the files the
 * project does not hold. On failure, the event thread sets FAILED with the exception. Listeners
 * learn of each state change through setState.
 */
package solvitix.modules.schema.main;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;

import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.util.ResourceManager;

/**
 * Fetches the list of the schemas kept in the server's repository, in the background, and adds
 * to the project those it does not hold yet (they are loaded when they are opened).
 */
public class LoadDatabaseFilesAction extends AbstractAction implements ObjectTransferModel
{
	private final DefaultSchemaProject project;
	private final List<ObjectTransferListener> listeners = new CopyOnWriteArrayList<ObjectTransferListener>();
	/**
	 * Volatile because getObjectTransferState and getTransferError may be read on threads other
	 * than the one that last called setState.
	 */
	private volatile ObjectTransferState state = ObjectTransferState.READY;
	private volatile Throwable error;
	
	public LoadDatabaseFilesAction(DefaultSchemaProject project)
	{	super(Language.getText("schema.repository.refresh"), ResourceManager.getIcon("cool/refresh.gif"));
		this.project = project;
	}
	
	public void actionPerformed(ActionEvent e)
	{	refresh();
	}
	
	public void refresh()
	{	setState(ObjectTransferState.WAITING, null);
		// The server call runs off the event thread, so the window stays responsive while the list
		// arrives.
		Thread loader = new Thread("schema repository")
			{	public void run()
				{	try
					{	final Collection<DatabaseSchemaFile> files = project.getContext().getSession().schemaList();
						// Comparing and adding happen on the event thread, where the project's
						// schemas are read and changed.
						SwingUtilities.invokeLater(new Runnable() { public void run()
							{	setState(ObjectTransferState.READY, null);
								handleSynchronous(newFiles(files));
							}});
					}
					catch (final Exception e)
					{	SwingUtilities.invokeLater(new Runnable() { public void run()
							{	setState(ObjectTransferState.FAILED, e);
							}});
					}
				}
			};
		// As a daemon, a fetch still waiting on the server does not keep the JVM running.
		loader.setDaemon(true);
		loader.start();
	}
	
	/**
	 * Holders without a repository file (disc or new schemas) are skipped. For example, if held
	 * ids are 3 and 7 and the server lists 3, 5 and 7, the result is [5].
	 */
	private Collection<DatabaseSchemaFile> newFiles(Collection<DatabaseSchemaFile> files)
	{	Set<Long> held = new HashSet<Long>();
		for (SchemaHolder holder : project.getSchemas().getObjects())
		{	if (holder.getDbFile() != null)
				held.add(holder.getDbFile().getId());
		}
		List<DatabaseSchemaFile> result = new ArrayList<DatabaseSchemaFile>();
		for (DatabaseSchemaFile file : files)
		{	if (!held.contains(file.getId()))
				result.add(file);
		}
		return result;
	}
	
	/** On the event thread, with the files the project does not hold yet. */
	public void handleSynchronous(Collection<DatabaseSchemaFile> newFiles)
	{	for (DatabaseSchemaFile file : newFiles)
			project.addDBFile(file);
	}
	
	/**
	 * Both fields are set before listeners are told, so a listener sees the error matching the
	 * state; READY and WAITING clear it to null.
	 */
	private void setState(ObjectTransferState state, Throwable error)
	{	this.state = state;
		this.error = error;
		for (ObjectTransferListener listener : listeners)
			listener.transferStateChanged(this);
	}
	
	public ObjectTransferState getObjectTransferState()
	{	return state;
	}
	
	public Throwable getTransferError()
	{	return error;
	}
	
	public void addObjectTransferListener(ObjectTransferListener listener)
	{	listeners.add(listener);
	}
	
	public void removeObjectTransferListener(ObjectTransferListener listener)
	{	listeners.remove(listener);
	}
}
