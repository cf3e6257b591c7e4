/*
 * Keeps one start window and one window for each open session, tracked in static fields that every
 * window shares. openSession registers a window under its session before anything else, because
 * choosing a module in the list reaches ModuleManager.openModule, which finds the window through
 * getFrame and calls showModule on it. Each module's content, menus and tool bar are made when it
 * is first shown and swapped in again on later showings. Closing a session's window by the close
 * box or by the menu ends in its windowClosed handler, which releases the modules, unregisters the
 * window and finishes the session.
 */
package solvitix.main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import solvitix.modules.start.FavoriteSessionsPane;
import solvitix.modules.start.ServerInstancesPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceManager;

/**
 * A window of the designer: the start window, which offers the favourite sessions,
 * the servers with their instances and the preferences, or a session's window,
 * which shows the session's modules.
 */
public class MainFrame extends JFrame {

	private static MainFrame startWindow;
	/**
	 * Set by the windowActivated handler of any window, so it may point at a window already
	 * disposed; getTopmostFrame checks for that.
	 */
	private static JFrame topmost;
	/**
	 * Filled by openSession and emptied, entry by entry, only by closeSession.
	 */
	private static final Map<CommonSession, MainFrame> frames = new HashMap<CommonSession, MainFrame>();

	/**
	 * Null for the start window; the menu and the close handling branch on it.
	 */
	private final Session session;
	private final JPanel content = new JPanel(new BorderLayout());
	private final JPanel cards = new JPanel(new CardLayout());
	/** The menu bar and the tool bar (or null) of each module shown, made once. */
	private final Map<String, Object[]> shown = new HashMap<String, Object[]>();
	private JList<String> moduleList;

	//===============================================================================================

	private MainFrame (String title, Session session) {
		super(title);
		this.session = session;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowActivated (WindowEvent e) {
				topmost = MainFrame.this;
				if (MainFrame.this.session != null)
					WorkspaceManager.setActiveSession(MainFrame.this.session);
			}
			// Runs after the window is disposed, whether from the close box or the close-session
			// item, so this is the one place a session is ended.
			public void windowClosed (WindowEvent e) {
				if (MainFrame.this.session != null)
					closeSession();
			}
		});
	}

	//===============================================================================================

	/**
	 * Shows the start window, made on first use.
	 */
	public static MainFrame showStartWindow () {
		// A disposed start window is no longer displayable, so after it is closed the next call
		// builds a new one instead of showing the old frame.
		if (startWindow == null || !startWindow.isDisplayable()) {
			startWindow = new MainFrame(Home.getApplicationTitle(), null);
			JSplitPane panes = new JSplitPane(JSplitPane.VERTICAL_SPLIT, FavoriteSessionsPane.getPane(), ServerInstancesPane.getPane());
			panes.setResizeWeight(0.5);
			startWindow.setContentPane(panes);
			startWindow.setJMenuBar(startWindow.createMenuBar(null));
			startWindow.setSize(new Dimension(400, 520));
			startWindow.setLocationRelativeTo(null);
			topmost = startWindow;
		}
		startWindow.setVisible(true);
		startWindow.toFront();
		return startWindow;
	}

	/**
	 * Opens the window of a session that has logged on, then starts the session.
	 */
	public static MainFrame openSession (Session session) {
		MainFrame frame = new MainFrame(session.getSource().getName() + " - " + Home.getApplicationTitle(), session);
		// Registered before the list exists: a selection leads to ModuleManager.openModule, which
		// calls showModule on getFrame(session) and would fail without this entry.
		frames.put(session, frame);
		// The ids come in the registration order of ModuleManager's linked map; the renderer below
		// shows each id's translated title in its place.
		frame.moduleList = new JList<String>(ModuleManager.getModules().keySet().toArray(new String[0]));
		frame.moduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		frame.moduleList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public Component getListCellRendererComponent (JList<?> list, Object id, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, Language.getText(ModuleManager.getModules().get(id)), index, selected, focus);
			}
		});
		frame.moduleList.addListSelectionListener(e -> {
			String id = frame.moduleList.getSelectedValue();
			// Skips the adjusting events of a drag and the null of a cleared selection, so a
			// module opens once for each settled choice.
			if (!e.getValueIsAdjusting() && id != null)
				ModuleManager.openModule(session, id);
		});
		// The card with the empty name is added first, so CardLayout shows this prompt until a
		// module is chosen.
		frame.cards.add(new JLabel(Language.getText("main.choose-module"), JLabel.CENTER), "");
		frame.content.add(frame.cards);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(frame.moduleList), frame.content);
		split.setDividerLocation(180);
		frame.setContentPane(split);
		frame.setJMenuBar(frame.createMenuBar(null));
		frame.setSize(new Dimension(1000, 700));
		frame.setLocationRelativeTo(null);
		WorkspaceManager.addSession(session);
		frame.setVisible(true);
		session.start();
		return frame;
	}

	/**
	 * Ends the designer: closes the window of every session, then the start window.
	 */
	private static void exit () {
		// Iterates over a copy, so that closeSession removing entries from frames cannot disturb
		// the loop.
		for (MainFrame frame : new ArrayList<MainFrame>(frames.values()))
			frame.dispose();
		// exit is bound only to the start window's menu, so startWindow is set whenever this runs.
		startWindow.dispose();
	}

	private void closeSession () {
		// The modules are released first, while the session is still registered and not yet
		// finished.
		ModuleManager.closeModules(session);
		frames.remove(session);
		WorkspaceManager.removeSession(session);
		session.finish();
	}

	//===============================================================================================

	/**
	 * Shows a module of the window's session with its menus and tool bar.
	 */
	void showModule (Module module) {
		// On a module's first showing its card is built and its menu bar, with the window's own
		// menu in front of the module's menus, is cached with its tool bar; later showings reuse
		// both, so createContentPane runs once for each module in this window.
		if (!shown.containsKey(module.getId())) {
			cards.add(module.createContentPane(), module.getId());
			shown.put(module.getId(), new Object[] { createMenuBar(module.createMenuBar()), module.createToolBar() });
		}
		((CardLayout) cards.getLayout()).show(cards, module.getId());
		// When the module was opened from elsewhere, this changes the selection and the list's
		// listener opens the same module again; that nested pass finds the card cached and the
		// value already selected, so it fires nothing further.
		moduleList.setSelectedValue(module.getId(), true);
		setJMenuBar((JMenuBar) shown.get(module.getId())[0]);
		getRootPane().revalidate();
		BorderLayout layout = (BorderLayout) content.getLayout();
		// Takes the previous module's tool bar out of the north before the new one goes in; a
		// module without a tool bar leaves the north empty.
		if (layout.getLayoutComponent(BorderLayout.NORTH) != null)
			content.remove(layout.getLayoutComponent(BorderLayout.NORTH));
		Component toolBar = (Component) shown.get(module.getId())[1];
		if (toolBar != null)
			content.add(toolBar, BorderLayout.NORTH);
		content.revalidate();
		content.repaint();
		// Queued so that focus is requested after the events already pending, such as the layout
		// asked for just above.
		SwingUtilities.invokeLater(module::requestFocus);
	}

	/**
	 * The start window gets the designer menu with preferences and exit; a session window gets the
	 * session menu with add-to-favourites, preferences and close-session, which disposes the
	 * window and so ends the session through windowClosed. The module's menus, when given, follow
	 * in their order.
	 */
	private JMenuBar createMenuBar (Component[] moduleMenus) {
		JMenu menu = new JMenu(Language.getText(session == null ? "main.menu.designer" : "main.menu.session"));
		if (session != null)
			menu.add(item("main.add-to-favorites", () -> FavoriteSessionsPane.addToFavorites(session)));
		menu.add(item("main.preferences", () -> CommonPreferences.showPreferences(this)));
		menu.add(item(session == null ? "main.exit" : "main.close-session", session == null ? MainFrame::exit : this::dispose));
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		if (moduleMenus != null)
			for (Component moduleMenu : moduleMenus)
				bar.add(moduleMenu);
		return bar;
	}

	private static JMenuItem item (String key, Runnable action) {
		JMenuItem item = new JMenuItem(Language.getText(key));
		item.addActionListener(e -> action.run());
		return item;
	}

	//===============================================================================================

	/**
	 * Returns the designer's window the user used last.
	 */
	public static JFrame getTopmostFrame () {
		// Falls back to the start window when the last active window has been disposed; the result
		// is null when neither was ever set.
		return topmost != null && topmost.isDisplayable() ? topmost : startWindow;
	}

	/**
	 * Returns the window of a session.
	 */
	public static JFrame getFrame (CommonSession session) {
		// Null for a session that has no open window, including one whose window has already
		// closed.
		return frames.get(session);
	}
}
