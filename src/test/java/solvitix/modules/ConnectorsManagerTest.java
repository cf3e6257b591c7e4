/*
 * Drives the Connectors module in a logged-on session. The class setup opens one SQL console on
 * the single connector "palio", and the tests type SQL into it, press Execute and then read the
 * result table, the error dialog or the editor's text colours. The static console and table belong
 * to that first console and are shared by every test. A test that opens another console tab
 * selects the first one again before it ends.
 */
package solvitix.modules;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import palio.server.Servers;
import palio.server.StandInServer;

/**
 * The Connectors module in the session's window, against a stand-in server with its seeded connector.
 */
public class ConnectorsManagerTest {

	private static Session session;
	private static JEditorPane console;
	private static JTable table;

	@BeforeClass
	public static void openConsole() throws Exception {
		Gui.newHome();
		StandInServer server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		Gui.onEdt(() -> ModuleManager.openModule(session, "CONNECTORS_MANAGER"));
		Gui.waitFor("the connectors loaded", () -> Gui.actionButton("Open an SQL console of a connector").isEnabled());
		newConsole();
		console = Gui.waitForComponent(JEditorPane.class, JEditorPane::isShowing);
		table = Gui.waitForComponent(JTable.class, JTable::isShowing);
	}

	private static void newConsole() throws Exception {
		Gui.onEdt(() -> Gui.actionButton("Open an SQL console of a connector").doClick());
		// The connector chooser must list exactly one entry, whose name, read through a reflective
		// getName call, must be "palio".
		JList<?> connectors = Gui.waitForComponent(JList.class, l -> l.isShowing() && l.getModel().getSize() == 1);
		assertEquals("palio", connectors.getModel().getElementAt(0).getClass().getMethod("getName").invoke(connectors.getModel().getElementAt(0)));
		Gui.onEdt(() -> {
			connectors.setSelectedIndex(0);
			// Enter is dispatched to the list as a key press, confirming the selection the way the
			// keyboard would.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(connectors,
				new KeyEvent(connectors, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * The text and the Execute click are two event-thread tasks in this order, so the statement is
	 * in place before the click runs.
	 */
	private static void execute(String sql) throws Exception {
		Gui.onEdt(() -> console.setText(sql));
		Gui.onEdt(() -> Gui.actionButton("Execute").doClick());
	}

	@Test
	public void j30QueriesAndStatementsOnTheSeededConnector() throws Exception {
		execute("create table t(a int, b varchar(10))");
		// CREATE TABLE returns no rows, so its success shows as a label ending in "Executed".
		Gui.waitForComponent(javax.swing.JLabel.class, l -> l.getText() != null && l.getText().endsWith("Executed"));
		execute("insert into t values (1, 'one'), (2, 'two'), (3, 'three')");
		// The insert is confirmed through the session's own query of t, not through the console's
		// table.
		Gui.waitFor("the rows inserted", () -> count() == 3);
		execute("select * from t order by a");
		Gui.waitFor("the rows", () -> table.getRowCount() == 3);
		assertEquals("A", table.getColumnName(0));
		assertEquals("B", table.getColumnName(1));
		assertEquals("three", table.getValueAt(2, 1));
		// The second row's column A holds the integer 2, so numeric values reach the table model
		// as numbers, not text.
		assertEquals(2, table.getValueAt(1, 0));

		execute("select * from nowhere");
		// Querying a missing table opens an error dialog whose text must contain the table name in
		// upper case, as the database reports it.
		JDialog error = Gui.dialog("The statement failed");
		Gui.waitFor("the database's message", () -> Gui.find(error, java.awt.Component.class,
			c -> Gui.text(c) != null && Gui.text(c).contains("NOWHERE")) != null);
		Gui.click(error, "OK");
	}

	@Test
	public void j30QueryOfAnotherConsoleLeavesTheRunningOneAlone() throws Exception {
		newConsole();
		JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, console);
		Gui.waitFor("a second console", () -> tabs.getTabCount() == 2);
		// Cross-joining 100 by 50000 rows and grouping on a.x keeps this first query busy, and it
		// still yields 100 rows, one per a.x.
		execute("select a.x from system_range(1, 100) a, system_range(1, 50000) b where a.x * b.x > 0 group by a.x");
		Gui.onEdt(() -> tabs.setSelectedIndex(1));
		JTable second = Gui.find(tabs.getComponentAt(1), JTable.class, t -> true);
		Gui.onEdt(() -> Gui.find(tabs.getComponentAt(1), JEditorPane.class, p -> true).setText("select 1"));
		Gui.onEdt(() -> Gui.actionButton("Execute").doClick());
		Gui.waitFor("the second console's row", () -> second.getRowCount() == 1);
		Gui.waitFor("the first console's rows", () -> table.getRowCount() == 100);
		// Restores the first tab, to which the static console and table belong, for any test run
		// afterwards.
		Gui.onEdt(() -> tabs.setSelectedIndex(0));
	}

	@Test
	public void j18ConsoleColoursSql() throws Exception {
		String sql = "select count(a) from t where b is null -- note\ncreate table u(x int)";
		Gui.onEdt(() -> console.setText(sql));
		StyledDocument document = (StyledDocument) console.getDocument();
		// plain is the colour of the space before the table name t, the reference for uncoloured
		// text.
		Color plain = colour(document, sql.indexOf(" t "));
		for (String word : new String[] { "select", "count", "(", "is", "null", "-- note", "int" })
			if (colour(document, sql.indexOf(word)).equals(plain))
				throw new AssertionError(word + " is not coloured");
		// Both keywords share one colour, and the u of "create table u(" stays plain like any
		// identifier.
		assertEquals(colour(document, sql.indexOf("select")), colour(document, sql.indexOf("create")));
		assertEquals(plain, colour(document, sql.indexOf(" u(") + 1));
	}

	private static int count() {
		try {
			// allCount is the number of matching rows. Any failure becomes an AssertionError, so
			// the polling lambda in the test can call this without a checked exception.
			return session.executeSQLquery("palio", "select * from t", 1, 10).allCount;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Color colour(StyledDocument document, int offset) {
		return StyleConstants.getForeground(document.getCharacterElement(offset).getAttributes());
	}
}
