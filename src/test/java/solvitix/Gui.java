package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.main.MainFrame;
import solvitix.project.Session;

import palio.application.Home;
import palio.application.gui.StandardFormFrame;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.StandInServer;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

/**
 * What the GUI tests share: a home directory of their own, the event thread, and finding windows and components.
 */
public class Gui {

	/** Gives the designer a fresh home directory, as Main does under user.home. */
	public static File newHome() throws Exception {
		// A new temporary directory on every call, so no test sees another's preferences or
		// sessions.
		File userHome = Files.createTempDirectory("designer").toFile();
		// Both user.home and the designer's home point into the fresh directory, so code that
		// reads either lands there.
		System.setProperty("user.home", userHome.getPath());
		File home = new File(userHome, ".torn/solvitix");
		Home.setHomeDirectory(home);
		return home;
	}

	/**
	 * Runs at once on the event thread, because invokeAndWait called from that thread throws an
	 * Error instead of running.
	 */
	public static void onEdt(Runnable runnable) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeAndWait(runnable);
	}

	/**
	 * For steps that may open a modal dialog: onEdt would block until the dialog closed and the
	 * test could never answer it.
	 */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Polls 200 times, 50 ms apart, so it gives up after about ten seconds. The condition is read
	 * on the event thread, where Swing state belongs.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// A one-element array, because the lambda can only capture effectively final locals.
			final boolean[] met = new boolean[1];
			onEdt(() -> met[0] = condition.getAsBoolean());
			if (met[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** The first component of a class under the container that the test accepts, or null. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		// Depth first with the root itself tried first; the test only sees components already of
		// the class.
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The menu item with the text in a menu bar, or in a shown popup menu when the bar is null. */
	public static JMenuItem menuItem(JMenuBar bar, String text) {
		// A bar that lacks the item falls through to the popup search, which only takes showing
		// items.
		if (bar != null)
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (Component item : bar.getMenu(i).getMenuComponents())
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
						return (JMenuItem) item;
		for (Window window : Window.getWindows()) {
			JMenuItem item = find(window, JMenuItem.class, i -> text.equals(i.getText()) && i.isShowing());
			if (item != null)
				return item;
		}
		return null;
	}

	/** The text a component shows. */
	public static String text(Component component) {
		if (component instanceof JLabel)
			return ((JLabel) component).getText();
		if (component instanceof AbstractButton)
			return ((AbstractButton) component).getText();
		if (component instanceof JTextComponent)
			return ((JTextComponent) component).getText();
		return null;
	}

	/** Waits for a shown dialog whose title, or a component's text, holds the given text. */
	public static JDialog dialog(String text) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor("a dialog saying " + text, () -> {
			// Matches on the title or on any label, button or text field; when several dialogs
			// match, the last window listed wins.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && (((JDialog) window).getTitle() != null && ((JDialog) window).getTitle().contains(text)
						|| find(window, Component.class, c -> text(c) != null && text(c).contains(text)) != null))
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the logon dialog; a password that the server takes opens the session's window. */
	public static void logon(String login, String password) throws Exception {
		JDialog dialog = dialog("Password");
		onEdt(() -> {
			// JPasswordField is a JTextField too, so it is excluded to reach the login field. A
			// null login leaves that field as filled in.
			if (login != null)
				find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(login);
			find(dialog, JPasswordField.class, f -> true).setText(password);
		});
		// Clicked through invokeLater, so this returns before the session's window opens.
		click(dialog, "OK");
	}

	/** Waits for the window of the session with the name login@host:port/instance. */
	public static MainFrame sessionWindow(String name) throws Exception {
		final MainFrame[] found = new MainFrame[1];
		waitFor("the window of " + name, () -> {
			// The space after the name keeps "…:5465/portal" from matching a longer name such as
			// "…:54650/portal".
			for (Window window : Window.getWindows())
				if (window instanceof MainFrame && window.isShowing() && ((MainFrame) window).getTitle().startsWith(name + " "))
					found[0] = (MainFrame) window;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Copy-on-write because the listener adds while the test thread reads.
	 */
	private static final List<CommonSession> sessions = new CopyOnWriteArrayList<CommonSession>();

	static {
		// Registered once when the class loads, so only sessions added after that are counted.
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener() {
			public void sessionAdded(CommonSession session) {
				sessions.add(session);
			}
			public void sessionRemoved(CommonSession session) {
			}
			public void activeSessionChanged(CommonSession oldSession, CommonSession newSession) {
			}
		});
	}

	/** Logs on through the logon dialog as a user does and gives the session whose window opened. */
	public static Session logon(StandInServer server, String login, String password) throws Exception {
		// Counted before the logon starts, so the session added after it is taken as this logon's
		// session.
		int before = sessions.size();
		Application.startLogon(new DefaultSessionSource(login, null, "localhost", server.getPort(), "portal"));
		logon(null, password);
		sessionWindow(login + "@localhost:" + server.getPort() + "/portal");
		// The window may show before the workspace reports the session, so both are waited for.
		waitFor("the session", () -> sessions.size() > before);
		return (Session) sessions.get(sessions.size() - 1);
	}

	/** Waits for a shown form dialog whose title holds the text. */
	public static StandardFormFrame formDialog(String title) throws Exception {
		final StandardFormFrame[] found = new StandardFormFrame[1];
		waitFor("a form titled " + title, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof StandardFormFrame && window.isShowing() && ((StandardFormFrame) window).getTitle().contains(title))
					found[0] = (StandardFormFrame) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the supplier gives a value other than null, and gives it. */
	public static <T> T waitForValue(String what, java.util.concurrent.Callable<T> value) throws Exception {
		final List<T> found = new CopyOnWriteArrayList<T>();
		waitFor(what, () -> {
			try {
				T now = value.call();
				if (now != null)
					found.add(now);
				return now != null;
			} catch (Exception e) {
				return false;
			}
		});
		return found.get(0);
	}

	/** Creates an element in a folder through its create action, as the navigator does, and gives it. */
	public static OmeaObjectId create(Session session, Action action, OmeaObjectId parent, String title, String code, String name) throws Exception {
		// Found by reflection on the action's own class; a setParent(OmeaObjectId) that is not
		// public fails with NoSuchMethodException.
		action.getClass().getMethod("setParent", OmeaObjectId.class).invoke(action, parent);
		later(() -> action.actionPerformed(null));
		StandardFormFrame form = formDialog(title);
		onEdt(() -> {
			// Keeps whatever the form prefilled as the code's prefix: prefix "site." and code
			// "home" give "site.home".
			String prefix = (String) form.getForm().getField("code");
			form.getForm().setField("code", (prefix == null ? "" : prefix) + code);
			form.getForm().setField("name", name);
		});
		click(form, "OK");
		waitFor("the form closed", () -> !form.isShowing());
		// Pools are tried in this order and the first holding the name wins, so the name must be
		// unique across them.
		for (String pool : new String[] { "types", "objects", "pages", "privs" })
			if (lookup(session, pool, "name", name) != null)
				return lookup(session, pool, "name", name);
		throw new AssertionError("nothing named " + name);
	}

	/** The object of the pool whose attribute has the value, or null. */
	public static OmeaObjectId lookup(Session session, String pool, String attribute, Object value) throws Exception {
		QueryResult found = session.palio().context().select(Queries.isEqual(
			OmeaFunctions.attribute(session.palio().pool(pool), attribute), OmeaFunctions.fixed(value)));
		// Only the first match is returned; null when the query finds nothing.
		return found.hasNext() ? found.next().getId() : null;
	}

	/** The node of the tree whose text is the name, or null. */
	public static OmeaObjectId findIn(JTree tree, String name) throws Exception {
		final OmeaObjectId[] found = new OmeaObjectId[1];
		onEdt(() -> {
			// getRowCount grows as rows expand, so one pass also opens nested folders.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			for (int row = 0; row < tree.getRowCount(); row++) {
				Object node = tree.getPathForRow(row).getLastPathComponent();
				Component shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, row, false);
				// A prefix match, so labels carrying more after the name still match; the last
				// matching row wins. Tree nodes are taken to be OmeaObjectIds.
				if (shown instanceof JLabel && ((JLabel) shown).getText().startsWith(name))
					found[0] = (OmeaObjectId) node;
			}
		});
		return found[0];
	}

	/** Expands the tree and selects the node. */
	public static void select(JTree tree, Object node) throws Exception {
		onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			for (int row = 0; row < tree.getRowCount(); row++)
				if (node.equals(tree.getPathForRow(row).getLastPathComponent()))
					tree.setSelectionRow(row);
		});
	}

	/** Saves a download into a new file through the file chooser and gives the file. */
	public static java.io.File download(String action) throws Exception {
		// A fresh directory, so the file is empty until the download writes it.
		java.io.File file = new java.io.File(Files.createTempDirectory("download").toFile(), "download.zip");
		later(actionButton(action)::doClick);
		javax.swing.JFileChooser chooser = waitForComponent(javax.swing.JFileChooser.class, c -> c.isShowing());
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// An empty download never satisfies this, and ends in the ten-second AssertionError.
		waitFor("the file written", () -> file.length() > 0);
		return file;
	}

	/** The number of objects of a pool in the session's data. */
	public static int count(Session session, String pool) {
		try {
			// Checked exceptions become AssertionError so the count can be used inside waitFor's
			// BooleanSupplier.
			return session.palio().context().list(session.palio().pool(pool)).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a component of the class, shown in any window, that the test accepts. */
	public static <T> T waitForComponent(Class<T> type, Predicate<T> test) throws Exception {
		final List<T> found = new CopyOnWriteArrayList<T>();
		waitFor("a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				T component = find(window, type, test);
				if (component != null) {
					found.add(component);
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	/** The component beside the label with the text, as forms lay fields out. */
	public static Component field(Container form, String label) {
		JLabel found = find(form, JLabel.class, l -> label.equals(l.getText()));
		Container row = found.getParent();
		// Stops one short of the last child so i + 1 stays in range; a label last in its row gives
		// the AssertionError.
		for (int i = 0; i < row.getComponentCount() - 1; i++)
			if (row.getComponent(i) == found)
				return row.getComponent(i + 1);
		throw new AssertionError("nothing beside " + label);
	}

	/** The button of the action with the name, shown anywhere. */
	public static AbstractButton actionButton(String name) {
		for (Window window : Window.getWindows()) {
			// Matched by the action's NAME, not the button's text, and only among showing buttons.
			AbstractButton button = find(window, AbstractButton.class, b -> b.isShowing() && b.getAction() != null && name.equals(b.getAction().getValue(javax.swing.Action.NAME)));
			if (button != null)
				return button;
		}
		throw new AssertionError("no button of " + name);
	}

	/** Clicks the button of the window that shows the text. */
	public static void click(Window window, String text) throws Exception {
		// Matched by text, whether or not the button shows; clicked later because OK may close or
		// open a modal dialog.
		AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()));
		later(button::doClick);
	}
}
