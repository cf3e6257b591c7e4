/*
 * Drives the server instances pane. Servers are added through the Host dialog opened by
 * createServer. The first test lists a server's version and instances, connects to one, then
 * deletes the server and checks configuration.xml. The second test adds a port with nothing
 * listening and expects an error dialog. Both tests share one pane, one tree and one home, so each
 * removes the server it added.
 */
package solvitix.modules.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.modules.start.ServerInstancesPane.PalioInstance;
import solvitix.modules.start.ServerInstancesPane.PalioServer;

import palio.application.config.Configuration;
import palio.server.StandInServer;

public class ServerInstancesPaneTest {

	private static File home;
	private static JTree tree;

	/**
	 * This runs once for the class, so both tests work on the same frame, tree and home directory.
	 */
	@BeforeClass
	public static void showPane() throws Exception {
		home = Gui.newHome();
		Gui.onEdt(() -> {
			JFrame frame = new JFrame();
			frame.setContentPane((java.awt.Container) ServerInstancesPane.getPane());
			frame.setSize(400, 400);
			frame.setVisible(true);
			tree = Gui.find(frame, JTree.class, t -> true);
		});
	}

	/**
	 * createServer is queued with Gui.later because it opens the Host dialog, which Gui.dialog
	 * then finds; the new server counts as added once the tree has a selection.
	 */
	private static void addServer(int port) throws Exception {
		Gui.later(ServerInstancesPane::createServer);
		JDialog dialog = Gui.dialog("Host");
		Gui.onEdt(() -> {
			// Fields are told apart by their content: the empty one is the host, and the one
			// showing 5465 is the port.
			Gui.find(dialog, JTextField.class, f -> f.getText().isEmpty()).setText("localhost");
			Gui.find(dialog, JTextField.class, f -> f.getText().equals("5465")).setText(String.valueOf(port));
		});
		Gui.click(dialog, "OK");
		Gui.waitFor("the server in the tree", () -> tree.getSelectionPath() != null);
	}

	private static Object row(int row) {
		return tree.getPathForRow(row).getLastPathComponent();
	}

	@Test
	public void addedServerListsVersionAndInstancesConnectsAndStaysRemovedOnceRemoved() throws Exception {
		StandInServer server = new StandInServer(0, "portal", "test");
		addServer(server.getPort());
		Gui.onEdt(() -> tree.expandRow(tree.getRowForPath(tree.getSelectionPath())));
		// Three rows means the server plus its two instances, "portal" and "test", as passed to
		// the StandInServer constructor.
		Gui.waitFor("the instances", () -> tree.getRowCount() == 3);
		Gui.onEdt(() -> {
			assertEquals("localhost:" + server.getPort() + " (7.1.0)", ((PalioServer) row(0)).getName());
			assertEquals("portal", ((PalioInstance) row(1)).getName());
			assertEquals("test", ((PalioInstance) row(2)).getName());
		});

		Gui.onEdt(() -> tree.setSelectionRow(2));
		Gui.onEdt(ServerInstancesPane::instance_connect);
		Gui.logon("designer", "designer");
		Gui.sessionWindow("designer@localhost:" + server.getPort() + "/test");

		Gui.onEdt(() -> {
			// Row 1 is an instance, yet deleteServer leaves the tree empty and no server in the
			// configuration.
			tree.setSelectionRow(1);
			ServerInstancesPane.deleteServer();
		});

		assertEquals(0, tree.getRowCount());
		assertTrue(new Configuration(new File(home, "configuration.xml")).getStrings("sessions.servers.server").isEmpty());
		server.close();
	}

	@Test
	public void unreachableServerShowsAnError() throws Exception {
		// Binding port 0 gets a free port from the system; closing the socket leaves a port number
		// with nothing listening on it.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		addServer(closed.getLocalPort());
		Gui.onEdt(ServerInstancesPane::server_updateData);
		JDialog error = Gui.dialog("cannot connect");
		Gui.click(error, "OK");
		Gui.onEdt(ServerInstancesPane::deleteServer);
	}
}
