/*
 * Drives the favourite sessions pane in a frame of its own. A favourite already in the global
 * configuration is shown at row 0. The test logs on to a server from Servers.start, adds that
 * session through the session window's menu, and checks both configuration.xml and tree row 1. It
 * then reopens the session by double click and by the popup's Open item, and finally deletes it.
 */
package solvitix.modules.start;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.Test;

import solvitix.Application;
import solvitix.Gui;
import solvitix.main.MainFrame;

import palio.application.Home;
import palio.application.config.Configuration;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.server.Servers;
import palio.server.StandInServer;

public class FavoriteSessionsPaneTest {

	private static JTree tree;

	private static void showPane() throws Exception {
		Gui.onEdt(() -> {
			JFrame frame = new JFrame();
			frame.setContentPane((java.awt.Container) FavoriteSessionsPane.getPane());
			frame.setSize(400, 400);
			frame.setVisible(true);
			tree = Gui.find(frame, JTree.class, t -> true);
		});
		Gui.waitFor("the tree shown", () -> tree.isShowing());
	}

	/**
	 * A popup uses MOUSE_PRESSED with the popup trigger set; otherwise MOUSE_CLICKED with the
	 * click count, such as 2 for opening. The point lies 2 pixels inside the row bounds, and the
	 * row is selected first.
	 */
	private static void mouseOnRow(int row, int clicks, boolean popup) throws Exception {
		Gui.onEdt(() -> {
			java.awt.Rectangle bounds = tree.getRowBounds(row);
			int id = popup ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED;
			tree.setSelectionRow(row);
			tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, bounds.x + 2, bounds.y + 2, clicks, popup));
		});
	}

	@Test
	public void currentSessionIsAddedOpenedAndDeleted() throws Exception {
		File home = Gui.newHome();
		// This is written before the pane is shown, so the favourite is there from the start and
		// the new session lands at row 1.
		Home.getGlobalConfiguration().addString("sessions.favorites.session", "anna@localhost:5466/portal");
		StandInServer server = Servers.start("portal");
		String name = "designer@localhost:" + server.getPort() + "/portal";
		showPane();
		Application.startLogon(new DefaultSessionSource("designer", null, "localhost", server.getPort(), "portal"));
		Gui.logon(null, "designer");
		MainFrame window = Gui.sessionWindow(name);

		Gui.onEdt(() -> Gui.menuItem(window.getJMenuBar(), "Add to favourite sessions").doClick());

		// The new favourite is appended after the existing one in configuration.xml under the home
		// from Gui.newHome.
		assertEquals(Arrays.asList("anna@localhost:5466/portal", name),
			new Configuration(new File(home, "configuration.xml")).getStrings("sessions.favorites.session"));
		Gui.onEdt(() -> assertEquals(name, ((SessionSource) tree.getPathForRow(1).getLastPathComponent()).getName()));

		Gui.onEdt(window::dispose);
		mouseOnRow(1, 2, false);
		Gui.logon(null, "designer");
		Gui.onEdt(Gui.sessionWindow(name)::dispose);

		// Each popup is waited for before its item is clicked, because it appears only after the
		// press is handled.
		mouseOnRow(1, 1, true);
		Gui.waitFor("the popup", () -> Gui.menuItem(null, "Open") != null);
		Gui.onEdt(() -> Gui.menuItem(null, "Open").doClick());
		Gui.logon(null, "designer");
		Gui.sessionWindow(name);

		mouseOnRow(1, 1, true);
		Gui.waitFor("the popup", () -> Gui.menuItem(null, "Delete") != null);
		Gui.onEdt(() -> Gui.menuItem(null, "Delete").doClick());

		// After the delete, only the configured favourite remains, both in the tree and in the
		// file.
		assertEquals(1, tree.getRowCount());
		assertEquals(Arrays.asList("anna@localhost:5466/portal"),
			new Configuration(new File(home, "configuration.xml")).getStrings("sessions.favorites.session"));
	}
}
