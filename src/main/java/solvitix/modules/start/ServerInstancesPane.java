/*
 * Builds a lazily created start-page panel that lists Palio servers as tree nodes, each of which
 * expands into the instances running on it. getPane triggers initialize, which fills a sorted
 * static tree model from the global configuration and a preference entry, wraps it in a JTree and
 * TreeSelector with context menus, and adds add and remove actions. The first time the tree asks a
 * server node for its children, a background query fetches that server's version and instance
 * list, and the results are handed back through executeGUI_ifNotCancelled. All state is static and
 * shared, so the model, tree and selector must exist before any menu action, dialog or background
 * update runs.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.awt.Point;
import java.util.Comparator;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.TreePath;

import solvitix.Application;
import solvitix.gui.MenuFactory;
import solvitix.project.AnonymousConnector;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonTree;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.services.ServiceCenter;

import torn.dynamic.Factory;
import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.utils.BackgroundProcess;
import torn.util.ResourceManager;
import torn.util.TextUtils;

/*
 * Startpage: server instance panel
 */
public class ServerInstancesPane
{
	/**
	 * Root children are PalioServer objects and server children are PalioInstance objects;
	 * initialize, addServer, removeServer and background updates all change it.
	 */
	private static StaticTreeModel servers;
	/**
	 * Menu actions and the delete action work on this selector's current selection rather than on
	 * a passed object.
	 */
	private static TreeSelector selector;
	private static Component pane;
	/**
	 * Kept so that background updates can collapse and re-expand a server node once its instance
	 * list arrives.
	 */
	private static JTree jTree;

	/**
	 * The first call builds the model, tree, selector and pane; later calls return the same
	 * component.
	 */
	public static Component getPane()
	{
		if (pane == null)
		{
			initialize();
		}
		
		return pane;
	}

	private static void initialize()
	{
		// server container
		servers = new ServerInstances(Comparators.function(instanceServerContent.extractTitle()));
		// Must run after servers is assigned, because addServer adds straight into that model.
		loadServersFromPreferences();

		// default tree implementation
		jTree = new CommonTree(servers, new ObjectChangesModel[0]);
		jTree.setShowsRootHandles(true);
		// Hiding the root makes servers show as top-level nodes, and root handles let them expand.
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(instanceServerContent));

		// default selector implementation
		selector = new TreeSelector(jTree, new JScrollPane(jTree), servers, null);
		selector.setAutoSelectionEnabled(false);
		selector.setPopupHandler(new SelectorPopupHandler<Object>()
		{
			// Servers get the refresh menu and instances the connect menu; each menu is built once
			// and reused, and any other object gets null.
			public JPopupMenu createMenuForObject(Object object, Point location)
			{
				if (object instanceof PalioServer)
				{
					return serverMenu();
				}
				else
				if (object instanceof PalioInstance)
				{
					return instanceMenu();
				}
				else
				{
					return null;
				}
			}

			public void performDoubleClick(Object object)
			{
				// instance_connect reads the selector's selection, not this argument, so it relies
				// on the double-clicked instance being the selected item.
				if (object instanceof PalioInstance)
				{
					instance_connect();
				}
			}
		});
			
		// default pane
		pane = MenuFactory.appendSmallTopMenu(selector, 
			Language.getText("sessions.servers.title"),
			new Object[]
			{
				action_addServer, action_removeServer
			},
			null)
			.getPane();
	}

	/**
	 * Palio instance representation: a named instance running
	 * on a <CODE>PalioServer</CODE>.
	 */
	public static class PalioInstance
	{
		/**
		 * The owning server supplies the host and port that startLogon needs.
		 */
		private final PalioServer server;
		private final String name;

		public PalioInstance(PalioServer server, String name)
		{
			this.server = server;
			this.name = name;
		}

		public String getName()
		{
			return(name);
		}

		public void startLogon()
		{
			Application.openSession(server.host, server.port, name);
		}
	}

	/**
	 * Convenience method to provide text/icon information about selected
	 * object. So you can use presentation for instance titles etc... 
	 */
	private static final AbstractPresentation<Object> instanceServerContent = instanceServerContent();

	/**
	 * The same presentation supplies the sort key (titles through Comparators.function) and the
	 * tree renderer; only servers get an icon, and objects of any other type get a null title.
	 */
	private static AbstractPresentation<Object> instanceServerContent()
	{
		return new AbstractPresentation<Object>()
		{
			@Override
			public String getTitle(Object object) throws ResultUnavailableException
			{
				if (object instanceof PalioInstance)
				{
					return ((PalioInstance)object).getName();
				}
				else
				if (object instanceof PalioServer)
				{
					return ((PalioServer)object).getName();
				}
				else
				{
					return null;
				}
			}

			public Icon getIcon(Object object) throws ResultUnavailableException
			{
				if (object instanceof PalioServer)
				{
					return ResourceManager.getIcon("cool/green-dot.gif");
				}
				else
				{
					return null;
				}
			}
		};
	}

	/*
	 * Instance menu actions
	 */
	private static JPopupMenu instanceMenu = null;

	/**
	 * The menu item names instance_connect as a string in StaticInvocation, so renaming that
	 * method needs a matching change here.
	 */
	private static JPopupMenu instanceMenu()
	{
		if (ServerInstancesPane.instanceMenu == null)
		{
			ServerInstancesPane.instanceMenu = new JPopupMenu();
			ServerInstancesPane.instanceMenu.add(
				GUIUtils.createMenuItem(
					ActionBuilder.action_generic(
						Language.getText("sessions.servers.connect-instance"), "small/plug.gif", 
						new StaticInvocation(ServerInstancesPane.class, "instance_connect"))));
		}
		return(ServerInstancesPane.instanceMenu);
	}

	/**
	 * Precondition: the selection is a PalioInstance, since only the instance menu and a
	 * double-click on an instance reach this method.
	 */
	public static void instance_connect()
	{
		((PalioInstance)selector.getSelectedItem()).startLogon();
	}


	/**
	 * Palio server connection representation. <CODE>PalioServer</CODE> is complex
	 * container for palio server address:port and list of all palio <CODE>Instance</CODE>s
	 * which are running on such server. 
	 */
	public static class PalioServer
	{
		private final String host;
		private final int port;
		/**
		 * Null until the first successful update, which also changes what getName shows.
		 */
		private String version; 
		/**
		 * Set by the first update, so updateIfNever starts at most one automatic query per server.
		 */
		private boolean anytimeStarted = false;
		/**
		 * The query still in flight, if any, so that a newer update can cancel it.
		 */
		private BackgroundProcess lastProcess = null;

		public String getVersion()
		{
			// palio version
			return(version);
		}

		public PalioServer(String host, int port)
		{
			// palio server address
			this.host = host;
			this.port = port;
		}

		/**
		 * 5465 counts as the default port and is left out; for example host "srv" with port 8080
		 * and version "7.1" gives "srv:8080 (7.1)", while port 5465 with no version gives "srv".
		 */
		public String getName()
		{
			StringBuffer buffer = new StringBuffer(64);
			buffer.append(host);
			if (5465 != port)
			{
				buffer.append(':').append(port);
			}
			if (version != null && version.length() > 0)
			{
				buffer.append(' ').append('(').append(version).append(')');
			}

			return(buffer.toString());
		}

		/**
		 * Reached from ServerInstances.getChildCount, so expanding a server the first time starts
		 * a query; later refreshes need update.
		 */
		public void updateIfNever()
		{
			// update server on first demanded time
			if (!anytimeStarted)
			{
				update();
			}
		}

		public void update()
		{
			// mark as started...
			anytimeStarted = true;

			// cancel previous background process started
			if (lastProcess != null)
			{
				// Cancelling keeps an older query from applying its results after a newer one,
				// because results only reach the tree through executeGUI_ifNotCancelled.
				lastProcess.cancel();
			}

			// create new background process
			lastProcess = new MonitoredBackgroundProcess("Asking for server's instance list", false, selector.getPane(), Language.getText("sessions.servers.update-please-wait"))
			{
				// Opens one anonymous client and one call on the palio.commons service, asks for
				// the version and then for the instance list over that call in that order, and in
				// the finally blocks ends the call and shuts the client down even when a request
				// fails.
				public void performProcess() throws CanceledException
				{
					// connect with palio server
					try
					{
						// anonymous client call
						Client client = AnonymousConnector.anonymousClient(host, port);
						try
						{
							// commons service instance
							Call call = client.newCall("palio.commons");
							try
							{
								// first get version
								call.say(ServiceCenter.COMMONS_VERSION);
								final String version = (String)call.listenTo();
								// Model changes are made in a Runnable passed to
								// executeGUI_ifNotCancelled rather than on this background thread;
								// refreshObject redraws the node so the new title with the version
								// shows.
								executeGUI_ifNotCancelled(new Runnable()
								{
									public void run()
									{
										// store version and refresh the node
										PalioServer.this.version = version;
										servers.refreshObject(PalioServer.this);
									}
								});

								// second get instances list
								if (isCanceled())
								{
									// Checking here skips the second round trip when the process
									// was cancelled after the version arrived.
									throw new CanceledException();
								}

								call.say(ServiceCenter.COMMONS_INSTANCES);
								final String[] instances = (String[])call.listenTo();
								executeGUI_ifNotCancelled(new Runnable()
								{
									public void run()
									{
										// Old instances are removed first, so repeated updates do
										// not pile up duplicates; an empty array leaves the server
										// with no children.
										servers.removeChildren(PalioServer.this);
										for (String instance : instances)
										{
											servers.addChild(PalioServer.this, new PalioInstance(PalioServer.this, instance));
										}

										// Collapsing and then expanding the node makes the tree
										// show the new children and leaves the server expanded.
										TreePath path = new TreePath(new Object[] {ObjectTreeModel.ROOT, PalioServer.this});
										jTree.collapsePath(path);
										jTree.expandPath(path);
									}
								});
							}
							finally
							{
								client.finishCall(call);
							}
						}
						finally
						{
							client.shutdown();
						}
					}
					catch (OmeaException e)
					{
						// Protocol errors are reported on the GUI side unless the process was
						// cancelled.
						executeGUI_ifNotCancelled(new Runnable()
						{
							public void run()
							{
								Messages.showErrorMessage(e);
							}
						});
					}
				}
			};

			// finally start the process
			lastProcess.start();
		}

		/**
		 * Identity is host (case-sensitive) plus port; the version is ignored, which is what
		 * addServer's duplicate check relies on.
		 */
		public boolean equals(Object object)
		{
			// check equality
			if (object == this)
			{
				return(true);
			}
			else
			if (object instanceof PalioServer)
			{
				final PalioServer anotherServer = (PalioServer)object;
				return(host.equals(anotherServer.host) && port == anotherServer.port);
			}
			else
			{
				return(false);
			}
		}

		/**
		 * Simple string serialization to be consistent with some
		 * string input. 
		 */
		public String toString()
		{
			// Produces the host[:port] form stored in the configuration and parsed back by
			// loadServersFromPreferences, for example "srv:8080", or "srv" for port 5465.
			StringBuffer buffer = new StringBuffer(64);
			buffer.append(host);
			if (port != 5465)
			{
				buffer.append(':').append(port);
			}
			
			// return all representation
			return(buffer.toString());
		}
	}


	/*
	 * Server menu actions
	 */
	private static JPopupMenu serverMenu = null;

	/**
	 * Built once; like the instance menu, it names its target method, server_updateData, by a
	 * string.
	 */
	private static JPopupMenu serverMenu()
	{
		if (ServerInstancesPane.serverMenu == null)
		{
			ServerInstancesPane.serverMenu = new JPopupMenu();
			ServerInstancesPane.serverMenu.add(
				GUIUtils.createMenuItem(
					ActionBuilder.action_generic(
						Language.getText("sessions.servers.update"), "cool/refresh.gif", 
						new StaticInvocation(ServerInstancesPane.class, "server_updateData"))));
		}
		return(ServerInstancesPane.serverMenu);
	}

	/**
	 * Precondition: the selection is a PalioServer; this always starts a fresh query, even when
	 * the instances are already loaded.
	 */
	public static void server_updateData()
	{
		((PalioServer)selector.getSelectedItem()).update();
	}

	/*
	 * Add and remove server actions
	 */
	private final static Action action_addServer = ActionBuilder.action_generic(Language.getText("sessions.servers.add"), 
		"cool/plus.gif", new StaticInvocation(ServerInstancesPane.class, "createServer"));
	
	private final static Action action_removeServer = ActionBuilder.action_generic(Language.getText("sessions.servers.delete"), 
		"cool/minus.gif", new StaticInvocation(ServerInstancesPane.class, "deleteServer"));

	/**
	 * The dialog is created only when first popped up and reused after that; its factory reads
	 * selector, so initialize must have run first.
	 */
	private final static WindowPopupProxy createServerFrameProxy = WindowPopupManager.reuseOneWindow(new Factory()
	{
		public Object createObject()
		{
			return(new CreateServerFrame(selector.getPane()));
		}
	});

	public static void createServer()
	{
		createServerFrameProxy.popupWindow();
	}

	/**
	 * With an instance selected, the whole owning server is removed; with nothing selected,
	 * nothing happens; removal also drops the server from the configuration.
	 */
	public static void deleteServer()
	{
		final Object selected = selector.getSelectedItem();
		if (selected == null)
		{
			return;
		}
		else
		if (selected instanceof PalioServer)
		{
			removeServer((PalioServer)selected, true);
		}
		else
		if (selected instanceof PalioInstance)
		{
			removeServer(((PalioInstance)selected).server, true);
		}
	}

	/**
	 * Dialog for adding a new server.
	 */
	private static class CreateServerFrame extends StandardFormFrame
	{
		public CreateServerFrame(Component parent)
		{
			super(Language.getText("sessions.servers.add-title"), 75);
			setModal(true);
			setParentFrameFromComponent(parent);
			setupFrame();
			pack();

			// When the parent sits inside a JViewport, the dialog is centred on the viewport
			// instead.
			if (parent.getParent() instanceof JViewport)
			{
				parent = parent.getParent();
			}

			GUIUtils.centerOn(this, parent);
		}

		protected Form createForm()
		{
			final StandardForm form = new StandardForm();
			form.addStringField("host", Language.getText("sessions.servers.host"), 2);
			form.addNumericField("port", Language.getText("sessions.servers.port"), Integer.class, 8);
			form.addFieldValidator("host", FieldValidators.notNull());
			// A colon in the host would clash with the stored host:port format; for example host
			// "srv:80" with port 5465 would be saved as "srv:80" and read back as port 80.
			form.addFieldValidator("host", new FieldValidator()
			{
				public void validate(FormField field) throws FieldValidationException
				{
					final Object value = field.getContents();
					if (value instanceof String && ((String)value).indexOf(":") != -1)
					{
						throw(new FieldValidationException(Language.getText("sessions.servers.illegal-host")));
					}
				}
			});
			
			// set default port
			form.setField("port", 5465);
			form.acceptContents();
			return(form);
		}

		protected boolean performAction()
		{
			final Form form = getForm();
			final String host = (String)form.getField("host");
			final Integer port = ((Integer)form.getField("port"));
			// An empty port falls back to 5465; a host and port already listed add nothing and are
			// not saved again.
			selector.setSelectedItem(addServer(host, port != null ? port.intValue() : 5465, true));
			return(true);
		}
	}

	/*
	 * Server's list management
	 */
	private final static Preferences prefs = Preferences.userRoot().node("solviTix/start");

	/**
	 * Reads two sources: configuration strings, added without being saved back, then a
	 * '|'-separated legacy preference whose entries are saved into the configuration, after which
	 * the preference is emptied so this move happens once. Parsing example: "srv" gives port 5465,
	 * "srv:8080" gives port 8080, ":80" or "srv:" shows an error, and "srv:abc" or "a:b:c" fails
	 * parseInt and is skipped without a message.
	 */
	private static void loadServersFromPreferences()
	{
		// list from configuration
		for (String server : Home.getGlobalConfiguration().getStrings("sessions.servers.server"))
		{
			final int indexOfPort = server.indexOf(':');
			if (indexOfPort == -1)
			{
				addServer(server, 5465, false);
			}
			else
			if (indexOfPort == 0 || indexOfPort == server.length() - 1)
			{
				Messages.showErrorMessage("Server list taken from configuration.xml is corrupted");
			}
			else
			{
				try
				{
					addServer(server.substring(0, indexOfPort), Integer.parseInt(server.substring(indexOfPort + 1, server.length())), false);
				}
				catch (NumberFormatException e)
				{
					// simply ignore...
				}
			}
		}
		
		// than server list from preferences
		final String _servers = prefs.get("servers", null);
		// An absent or empty preference, which is the normal state after the first run, skips this
		// part.
		if (_servers != null && _servers.length() > 0)
		{
			for (String server : TextUtils.split(_servers, '|'))
			{
				final int indexOfPort = server.indexOf(':');
				if (indexOfPort == -1)
				{
					addServer(server, 5465, false);
				}
				else
				if (indexOfPort == 0 || indexOfPort == server.length() - 1)
				{
					Messages.showErrorMessage("Server list taken from preferences is corrupted");
				}
				else
				{
					try
					{
						addServer(server.substring(0, indexOfPort), Integer.parseInt(server.substring(indexOfPort + 1, server.length())), true);
					}
					catch (NumberFormatException e)
					{
						// simply ignore...
					}
				}
			}
		}

		// now remove preferences at all
		prefs.put("servers", "");
	}

	/**
	 * Scans the root's children with PalioServer.equals; on a match it returns the new, unattached
	 * object without adding or saving it, and otherwise adds it and, if asked, stores its toString
	 * form.
	 */
	private static PalioServer addServer(String host, int port, boolean savePreferences)
	{
		final PalioServer newServer = new PalioServer(host, port);
		final int serverCount = servers.getChildCount(ObjectTreeModel.ROOT);
		for (int i = 0; i < serverCount; i++)
		{
			final Object existingServer = servers.getChild(ObjectTreeModel.ROOT, i);
			if (existingServer.equals(newServer))
			{
				return(newServer);
			}
		}

		servers.addChild(ObjectTreeModel.ROOT, newServer);
		if (savePreferences)
		{
			Home.getGlobalConfiguration().addString("sessions.servers.server", newServer.toString());
		}

		return(newServer);
	}

	/**
	 * The configuration entry is matched by toString, so it must use the same host:port form that
	 * addServer stored.
	 */
	private static void removeServer(PalioServer server, boolean savePreferences)
	{
		servers.remove(server);
		if (savePreferences)
		{
			Home.getGlobalConfiguration().removeString("sessions.servers.server", server.toString());
		}
	}

	private static class ServerInstances extends StaticTreeModel
	{
		public ServerInstances(Comparator<Object> sorter)
		{
			super(sorter);
		}

		/**
		 * Servers report as non-leaves even before any instances are loaded, so the tree shows an
		 * expand handle that leads to the lazy query.
		 */
		public boolean isLeaf(Object parent)
		{
			// servers are never leaves
			return(!(parent instanceof PalioServer) && super.isLeaf(parent));
		}

		public int getChildCount(Object parent)
		{
			// The query runs in the background, so this call returns the current count, often
			// zero, and the new children arrive later through the update's GUI runnable.
			if (parent instanceof PalioServer)
			{
				((PalioServer)parent).updateIfNever();
			}

			return(super.getChildCount(parent));
		}
	}
}
