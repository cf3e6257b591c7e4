package solvitix.modules.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.Test;

import solvitix.Gui;

import palio.application.Home;
import palio.application.config.Configuration;
import palio.application.session.SessionSource;

public class FavoriteSessionsPaneTest {

	@Test
	public void savedSessionsAreListedAndDeletedFromThePopup() throws Exception {
		File home = Gui.newHome();
		Home.getGlobalConfiguration().addString("sessions.favorites.session", "anna@localhost:5466/portal");
		Home.getGlobalConfiguration().addString("sessions.favorites.session", "designer@localhost:5465/portal");
		final JTree[] tree = new JTree[1];
		Gui.onEdt(() -> {
			JFrame frame = new JFrame();
			frame.setContentPane((java.awt.Container) FavoriteSessionsPane.getPane());
			frame.setSize(400, 400);
			frame.setVisible(true);
			tree[0] = Gui.find(frame, JTree.class, t -> true);
		});
		Gui.waitFor("the tree shown", () -> tree[0].isShowing());
		Gui.onEdt(() -> {
			assertEquals(2, tree[0].getRowCount());
			assertEquals("designer@localhost:5465/portal", ((SessionSource) tree[0].getPathForRow(1).getLastPathComponent()).getName());
			java.awt.Rectangle row = tree[0].getRowBounds(1);
			tree[0].dispatchEvent(new MouseEvent(tree[0], MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 2, row.y + 2, 1, true));
		});
		Gui.waitFor("the popup", () -> menuItem("Delete") != null);
		Gui.onEdt(() -> menuItem("Delete").doClick());

		assertEquals(1, tree[0].getRowCount());
		assertEquals(java.util.Arrays.asList("anna@localhost:5466/portal"),
			new Configuration(new File(home, "configuration.xml")).getStrings("sessions.favorites.session"));
	}

	private static JMenuItem menuItem(String text) {
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			JMenuItem item = Gui.find(window, JMenuItem.class, i -> text.equals(i.getText()) && i.isShowing());
			if (item != null)
				return item;
		}
		return null;
	}
}
