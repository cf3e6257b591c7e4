/*
 * Builds, on first use, one static pane listing favorite session sources as a flat, title-sorted
 * tree with a fixed icon per entry. Entries come from the global configuration key
 * "sessions.favorites.session". Older entries kept in user preferences are copied into that key
 * and the preference is then cleared. Double-clicking or choosing "open" starts a logon for the
 * selected source, and "delete" calls dropFavorite by name through StaticInvocation. The public
 * entry points call initialize first, so the tree model exists before anything is added or
 * removed.
 */
package solvitix.modules.start;

import java.awt.Component;
import java.awt.Point;
import java.util.prefs.Preferences;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import solvitix.Application;
import solvitix.gui.MenuFactory;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonTree;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.application.util.ActionBuilder;

import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.BeanFunction;
import torn.omea.gui.functions.FixedFunction;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class FavoriteSessionsPane {
	private static StaticTreeModel sessions;
	private static TreeSelector selector;
	private static Component pane;
	
	/**
	 * initialize runs only when pane is still null; later calls reuse the same component.
	 */
	public static Component getPane() {
		if (pane == null) initialize();
		return pane;
	}
	
	@SuppressWarnings("unchecked")
	private static void initialize() {
		// The tree orders its children by this title function and is registered for its change
		// events through a raw cast, since the model is untyped.
		ObjectFunctionModel<SessionSource, String> title = sessionContent.extractTitle();
		sessions = new StaticTreeModel( Comparators.function(title) );
		title.addObjectChangesListener((ObjectChangesListener<SessionSource>)(ObjectChangesListener) sessions);
		
		/* create tree structure */
		loadSessionsFromPreferences();
		
		// A hidden root without root handles makes the favorites look like a plain list.
		CommonTree jTree = new CommonTree(sessions, new ObjectChangesModel[0]);
		jTree.setRootVisible(false);
		jTree.setShowsRootHandles(false);
		
		// create tree cell renderer
		jTree.setCellRenderer( SwingModels.createTreeRenderer(sessionContent) );
		
		// prepare tree selector inside a scroll pane
		selector = new TreeSelector(jTree, new JScrollPane(jTree), sessions, null);
		// Both the popup and the double-click react only to SessionSource nodes; for anything else
		// no menu is shown and double-click does nothing.
		selector.setPopupHandler(new SelectorPopupHandler<Object>() {
			public JPopupMenu createMenuForObject(Object object, Point location) {
				if (object instanceof SessionSource) return menu();
				else return null;
			}
			public void performDoubleClick(Object object) {
				if (object instanceof SessionSource) {
					Application.startLogon( (SessionSource)object );
				}
			}
		});
		
		// The selector is wrapped with a small titled menu bar, and that wrapper's component
		// becomes the pane.
		pane = MenuFactory.appendSmallTopMenu(
			selector, Language.getText("sessions.favorites.title"),
			null, null
		).getPane();
	}
	
	/* presentation services */
	private static final MatrixPresentation<SessionSource> sessionContent = createSessionPresentation();
	@SuppressWarnings("unchecked")
	private static MatrixPresentation<SessionSource> createSessionPresentation() {
		// The title is the source's getName, which is also the key addSession uses to detect
		// duplicates.
		MatrixPresentation<SessionSource> presentation = new MatrixPresentation<SessionSource>();
		presentation.setTitle( new BeanFunction(SessionSource.class, "getName") );
		presentation.setIcon( new FixedFunction(ResourceManager.getIcon("small/favorite.gif")) );
		return presentation;
	}
	
	private static JPopupMenu menu = null;
	/**
	 * The menu is built once and reused; its actions work on the selector's current selection and
	 * call static methods found by name.
	 */
	private static JPopupMenu menu() {
		if (menu == null) {
			menu = new JPopupMenu();
			menu.add(
				GUIUtils.createMenuItem(
					ActionBuilder.action_generic(Language.getText("sessions.favorites.open"),
						"small/plug.gif", 
						selector, 
						new StaticInvocation(Application.class, "startLogon"))
				)
			);
			menu.add(
				GUIUtils.createMenuItem(
					ActionBuilder.action_generic(Language.getText("sessions.favorites.delete"), 
						"small/favorite-remove.gif",
						selector, 
						new StaticInvocation(FavoriteSessionsPane.class, "dropFavorite"))
				)
			);
		}
		return menu;
	}
	
	/* --- set favorites services -- */
	public static void addToFavorites(CommonSession session) {
		// Initializing first makes sure the tree model exists; the new entry is also written to
		// the global configuration.
		if (pane == null) initialize();
		addSession( session.getSource(), true );
	}
	
	public static void dropFavorite(SessionSource source) {
		if (pane == null) initialize();
		removeSession(source, true);
	}
	
	/* prefs */
	private static final Preferences prefs = Preferences.userRoot().node("solviTix/start");
	
	/**
	 * Each entry must split into at least four parts on "@", ":" or "/". For example, "x@y:/z"
	 * gives "x", "y", "" and "z", and the empty third part falls back to port 5465. Entries read
	 * from the configuration are added without being written back. Preference entries, separated
	 * by "|", are written into the configuration, and then the preference is set to an empty
	 * string so they are moved only once.
	 */
	private static void loadSessionsFromPreferences() {
		// read from global configuration
		for (String session : Home.getGlobalConfiguration().getStrings("sessions.favorites.session")) {
			String[] params = session.split("@|:|/");
			int port = (params[2] == null || params[2].length() == 0) ? 5465 : Integer.parseInt( params[2] );
			addSession( new DefaultSessionSource(params[0], null, params[1], port, params[3]), false );
		}
		// read entries stored in preferences and move them to global configuration
		String favoriteSessions = prefs.get("favorite-sessions", null);
		if (favoriteSessions != null && favoriteSessions.length() > 0) 
			for (String session : favoriteSessions.split("\\|")) {
				String[] params = session.split("@|:|/");
				int port = (params[2] == null || params[2].length() == 0) ? 5465 : Integer.parseInt( params[2] );
				addSession( new DefaultSessionSource(params[0], null, params[1], port, params[3]), true );
			}
		// clear preferences
		prefs.put("favorite-sessions", "");
	}
	
	/**
	 * Duplicates are detected by name alone, so the first source with a given name wins and later
	 * ones are neither shown nor saved.
	 */
	private static void addSession(SessionSource source, boolean savePreferences) {
		// check if is not added already
		for (int i=0, count = sessions.getChildCount(ObjectTreeModel.ROOT); i<count; i++) {
			SessionSource existing = (SessionSource) sessions.getChild(ObjectTreeModel.ROOT, i);
			if (existing.getName().equals( source.getName() )) 
				return;
		}
		
		sessions.addChild(ObjectTreeModel.ROOT, source);
		if (savePreferences) 
			Home.getGlobalConfiguration().addString("sessions.favorites.session", source.toString());
	}
	
	/**
	 * The configuration entry is removed by the source's toString, so it goes away only if that
	 * text matches the string that was stored.
	 */
	private static void removeSession(SessionSource source, boolean savePreferences) {
		sessions.remove(source);
		if (savePreferences) 
			Home.getGlobalConfiguration().removeString("sessions.favorites.session", source.toString());
	}
}
