/*
 * Drives the schema manager end to end. Schema files are copied into a temporary folder, opened
 * from disc, edited by dragging boxes in the diagram, saved back, sent to the server as versions
 * and reopened in a second session. Each schema sits in a SchemaHolder whose state the tests
 * watch: READY once loaded, DIRTY after an edit, and EMPTY before its diagram is read, as for a
 * server schema not yet selected or a file that failed to open. The holder helper polls the
 * project's schemas for a title and a state. Menu and popup choices are queued with Gui.later, and
 * the file choosers and dialogs they open are answered from the test thread.
 */
package solvitix.modules.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.modules.schema.project.SchemaHolder.SchemaState;
import solvitix.project.Session;

import palio.server.Servers;
import palio.server.StandInServer;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;

import torn.omea.framework.errors.OmeaException;
import torn.schema.Element;
import torn.schema.util.DefaultSchema;
import torn.schema.util.InteractionMode;

public class SchemaManagerTest {

	private static StandInServer server;
	private static Session session;
	/**
	 * The module of the first session; most helpers work on it.
	 */
	private static SchemaManager manager;
	/**
	 * Temporary folder for every schema, GIF and XML file the tests write; names differ per test,
	 * as j37.sc and j38.sc do, so the tests share it without clashing.
	 */
	private static File folder;

	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		folder = Files.createTempDirectory("schemas").toFile();
		server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		manager = open(session);
	}

	private static SchemaManager open(Session session) throws Exception {
		// A one-slot array carries the module out of the lambda run on the event thread.
		SchemaManager[] opened = new SchemaManager[1];
		Gui.onEdt(() -> opened[0] = (SchemaManager) ModuleManager.openModule(session, "SCHEMA_MANAGER"));
		return opened[0];
	}

	private static JFrame frame(SchemaManager manager) {
		return MainFrame.getFrame(manager.getSession());
	}

	private static JTree tree(SchemaManager manager) {
		return Gui.find(frame(manager), JTree.class, t -> t.isShowing());
	}

	/**
	 * Polls until a holder with that title and state is listed; if several match, the last one
	 * seen is returned.
	 */
	private static SchemaHolder holder(DefaultSchemaProject project, String title, SchemaState state) throws Exception {
		SchemaHolder[] found = new SchemaHolder[1];
		Gui.waitFor(title + " " + state, () -> {
			for (SchemaHolder holder : project.getSchemas().getObjects())
				if (holder.toString().equals(title) && holder.getState() == state)
					found[0] = holder;
			return found[0] != null;
		});
		return found[0];
	}

	/** Copies the shop schema to a file and opens it from disc through the module's menu. */
	private static SchemaHolder openShop(String name) throws Exception {
		// The shop.sc resource is copied over any file of that name, then opened through the Open
		// from disc menu item; the holder is returned once it is READY.
		File file = new File(folder, name);
		Files.copy(SchemaManagerTest.class.getResourceAsStream("shop.sc"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gui.later(Gui.menuItem(frame(manager).getJMenuBar(), "Open from disc...")::doClick);
		choose(file);
		return holder(manager.getProject(), name, SchemaState.READY);
	}

	private static void choose(File file) throws Exception {
		// Waits for the showing chooser, then sets the file and approves as if OK were pressed.
		JFileChooser chooser = Gui.waitForComponent(JFileChooser.class, JFileChooser::isShowing);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Selects the node of the tree. */
	private static Rectangle select(JTree tree, Object node) throws Exception {
		// Rows are expanded first, and the loop re-reads getRowCount each time, so rows that
		// appear when a node opens get expanded too. The node is matched by identity, and its row
		// bounds are returned for placing a mouse event, or null if it is not in the tree.
		Rectangle[] bounds = new Rectangle[1];
		Gui.onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			for (int row = 0; row < tree.getRowCount(); row++)
				if (tree.getPathForRow(row).getLastPathComponent() == node) {
					tree.setSelectionRow(row);
					bounds[0] = tree.getRowBounds(row);
				}
		});
		return bounds[0];
	}

	/** Chooses an item of the node's popup menu, in its submenus too. */
	private static void popup(JTree tree, Object node, String text) throws Exception {
		Rectangle row = select(tree, node);
		// A right-button press flagged as a popup trigger, five pixels inside the row, opens the
		// node's menu.
		Gui.onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
			row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3)));
		JPopupMenu menu = Gui.waitForComponent(JPopupMenu.class, JPopupMenu::isShowing);
		JMenuItem item = item(menu, text);
		assertNotNull("no menu item " + text, item);
		// Hiding the menu and clicking the item are queued together, so a dialog that the item
		// opens does not hold up this thread.
		Gui.later(() -> {
			menu.setVisible(false);
			item.doClick();
		});
	}

	private static JMenuItem item(Container menu, String text) {
		// Searches depth first; a JMenu keeps its items in its own popup, so they are reached
		// through getMenuComponents. A match inside a submenu comes before comparing the submenu's
		// own text, since a JMenu is a JMenuItem too.
		for (Component each : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents()) {
			JMenuItem found = each instanceof JMenu ? item((JMenu) each, text) : null;
			if (found == null && each instanceof JMenuItem && text.equals(((JMenuItem) each).getText()))
				found = (JMenuItem) each;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void mouse(DefaultSchema schema, int id, int x, int y) throws Exception {
		// Sends a left-button event with a click count of 1 at x,y straight to the diagram
		// component.
		Gui.onEdt(() -> schema.dispatchEvent(new MouseEvent(schema, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Drags the box at the first point to the second. */
	private static void drag(DefaultSchema schema, int x, int y, int toX, int toY) throws Exception {
		mouse(schema, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(schema, MouseEvent.MOUSE_DRAGGED, toX, toY);
		mouse(schema, MouseEvent.MOUSE_RELEASED, toX, toY);
	}

	private static String nameOrNull(Object element) {
		try {
			// Gives null for null, for an object that is not an Element (its cast fails) and for
			// any failing read of the name property.
			return element == null ? null : (String) ((Element) element).getProperties().getValue("name");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fills Name only when one is given. The Version field must already hold the expected version,
	 * as the dialog proposes it, and OK then waits for the dialog to close.
	 */
	private static void sendToServer(String name, String version) throws Exception {
		JDialog dialog = Gui.dialog("Send to server...");
		Gui.onEdt(() -> {
			if (name != null)
				((JTextField) Gui.field(dialog, "Name")).setText(name);
			assertEquals(version, ((JTextField) Gui.field(dialog, "Version")).getText());
		});
		Gui.click(dialog, "OK");
		Gui.waitFor("the dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void schemaGoesFromDiscToTheRepositoryAndIsEditedInASecondDesigner() throws Exception {
		SchemaHolder shop = openShop("j37.sc");
		DefaultSchema diagram = (DefaultSchema) shop.getSchema();
		// The schema just opened becomes the selected one and is shown.
		assertEquals(diagram, manager.getSelectedSchema());
		assertTrue(diagram.isShowing());
		// The diagram's element list has two entries, with CUSTOMERS first.
		JList<?> elements = Gui.find(frame(manager), JList.class, l -> l.isShowing() && l.getModel().getSize() == 2);
		Gui.onEdt(() -> assertEquals("CUSTOMERS", nameOrNull(elements.getModel().getElementAt(0))));
		// Picking ORDERS in the list makes it active in the diagram, and a press at 30,30 on the
		// diagram selects CUSTOMERS in the list, so each view follows the other.
		Gui.onEdt(() -> elements.setSelectedIndex(1));
		Gui.waitFor("ORDERS picked in the diagram", () -> "ORDERS".equals(nameOrNull(diagram.getActiveElement())));
		mouse(diagram, MouseEvent.MOUSE_PRESSED, 30, 30);
		Gui.waitFor("CUSTOMERS picked in the list", () -> "CUSTOMERS".equals(nameOrNull(elements.getSelectedValue())));

		// The drag from 30,30 to 50,250 moves CUSTOMERS by 20 and 220 and marks the schema DIRTY.
		drag(diagram, 30, 30, 50, 250);
		assertEquals(SchemaState.DIRTY, shop.getState());
		File copy = new File(folder, "j37-copy.sc");
		// Saving on disc under a new name lists a further READY holder for j37-copy.sc.
		popup(tree(manager), shop, "Save on disc...");
		choose(copy);
		holder(manager.getProject(), "j37-copy.sc", SchemaState.READY);
		String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
		// The saved text places CUSTOMERS at x = 40 and y = 240.
		assertTrue(text, text.contains("table\n\tname = CUSTOMERS\n\tx = 40\n\ty = 240\n\tcolumn = ID BIGINT NOT NULL\n\tcolumn = NAME VARCHAR(100)\n\tkey = ID\nend\n"));

		popup(tree(manager), shop, "Send to server...");
		// Sent as shop 1.0.0, the schema is listed as a holder in EMPTY state whose database file
		// has the code shop, while the disc holder returns to READY.
		sendToServer("shop", "1.0.0");
		SchemaHolder sent = holder(manager.getProject(), "shop 1.0.0", SchemaState.EMPTY);
		assertEquals("shop", sent.getDbFile().getCode());
		assertEquals(SchemaState.READY, shop.getState());

		// A second session of the same designer, with its own module, lists shop 1.0.0 unread;
		// selecting it reads it into READY, in VIEW mode with three elements.
		Session other = Gui.logon(server, "designer", "designer");
		SchemaManager second = open(other);
		SchemaHolder loaded = holder(second.getProject(), "shop 1.0.0", SchemaState.EMPTY);
		select(tree(second), loaded);
		holder(second.getProject(), "shop 1.0.0", SchemaState.READY);
		DefaultSchema read = (DefaultSchema) loaded.getSchema();
		assertEquals(3, read.getElements().size());
		assertEquals(InteractionMode.VIEW, read.getInteractionMode());
		popup(tree(second), loaded, "Start edit");
		Gui.waitFor("the edition started", () -> loaded.getState() == SchemaState.DIRTY);
		holder(second.getProject(), "shop 1.0.0", SchemaState.EMPTY);
		// The press at 50,250 falls inside CUSTOMERS, saved at 40,240; moving to 60,300 shifts it
		// by 10 and 50, to 50,290.
		drag(read, 50, 250, 60, 300);
		popup(tree(second), loaded, "Save");
		// Save sends a new version: the dialog proposes 1.0.1, and the holder is renamed shop
		// 1.0.1.
		sendToServer(null, "1.0.1");
		Gui.waitFor("saved as a newer version", () -> loaded.toString().equals("shop 1.0.1") && loaded.getState() == SchemaState.READY);
		Collection<DatabaseSchemaFile> files = session.schemaList();
		// The first session now lists two server schemas, and the stored text of the newer one has
		// the moved box.
		assertEquals(2, files.size());
		assertTrue(session.schemaGet(loaded.getDbFile().getId()).contains("x = 50\n\ty = 290"));
		popup(tree(second), loaded, "Start edit");
		Gui.waitFor("the edition started again", () -> loaded.getState() == SchemaState.DIRTY);
		popup(tree(second), loaded, "Save");
		JDialog again = Gui.dialog("Send to server...");
		// Saving again with the version set back to 1.0.1 keeps the holder in the project, and the
		// server still lists two schema files.
		Gui.onEdt(() -> ((JTextField) Gui.field(again, "Version")).setText("1.0.1"));
		Gui.click(again, "OK");
		Gui.waitFor("saved under its own version", () -> loaded.getState() == SchemaState.READY);
		assertTrue(second.getProject().getSchemas().contains(loaded));
		assertEquals(2, session.schemaList().size());

		// New on the menu bar gives a READY schema with no elements.
		Gui.later(Gui.menuItem(frame(manager).getJMenuBar(), "New")::doClick);
		SchemaHolder empty = holder(manager.getProject(), "New schema", SchemaState.READY);
		assertEquals(0, empty.getSchema().getElements().size());

		// The disc copy still holds CUSTOMERS at 40,240, so the drag from 50,250 to 50,350 moves
		// it to y = 340, which Save all writes to the file.
		SchemaHolder copied = holder(manager.getProject(), "j37-copy.sc", SchemaState.READY);
		select(tree(manager), copied);
		Gui.waitFor("the copy shown", () -> ((DefaultSchema) copied.getSchema()).isShowing());
		drag((DefaultSchema) copied.getSchema(), 50, 250, 50, 350);
		popup(tree(manager), copied, "Save all");
		Gui.waitFor("the copy saved", () -> copied.getState() == SchemaState.READY);
		assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("y = 340"));
		// A further drag is discarded by answering No when closing, so the file keeps y = 340.
		drag((DefaultSchema) copied.getSchema(), 50, 350, 50, 450);
		popup(tree(manager), copied, "Close");
		Gui.click(Gui.dialog("Save the changes of j37-copy.sc?"), "No");
		Gui.waitFor("the copy closed", () -> !manager.getProject().getSchemas().contains(copied));
		assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("y = 340"));
	}

	@Test
	public void newSchemaOfTheRepositoryNodeIsSavedOnDisc() throws Exception {
		JTree tree = tree(manager);
		// The first child of the tree root is taken as the repository node whose popup offers New.
		Object repository = tree.getModel().getChild(tree.getModel().getRoot(), 0);
		// The schemas listed before, used to pick out the one that New adds.
		Collection<SchemaHolder> before = manager.getProject().getSchemas().getObjects();
		popup(tree, repository, "New");
		SchemaHolder created = Gui.waitForValue("a new schema", () -> manager.getProject().getSchemas().getObjects().stream()
			.filter(holder -> !before.contains(holder)).findFirst().orElse(null));
		DefaultSchema diagram = (DefaultSchema) created.getSchema();
		select(tree(manager), created);
		Gui.waitFor("the new schema shown", diagram::isShowing);
		Gui.onEdt(() -> {
			try {
				// addElement runs on the event thread, and any failure is rethrown as an
				// AssertionError.
				diagram.addElement("table");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The drag from 25,25 to 60,60 is expected to mark the new schema DIRTY.
		drag(diagram, 25, 25, 60, 60);
		assertEquals(SchemaState.DIRTY, created.getState());
		// Saving a schema with no file asks for one; the same holder then carries the file's name
		// and is READY.
		popup(tree(manager), created, "Save");
		choose(new File(folder, "created.sc"));
		assertEquals(created, holder(manager.getProject(), "created.sc", SchemaState.READY));
		assertTrue(new File(folder, "created.sc").isFile());
	}

	@Test
	public void scriptIsGeneratedAndExecutedAndTheDiagramExported() throws Exception {
		SchemaHolder shop = openShop("j38.sc");
		popup(tree(manager), shop, "Generate script...");
		JDialog dialog = Gui.dialog("SQL script of j38.sc");
		String script = Gui.find(dialog, JTextArea.class, a -> true).getText();
		// The script is expected to create CUSTOMERS with its primary key, create ORDERS, and add
		// a foreign key from ORDERS.CUSTOMER_ID to CUSTOMERS.ID.
		assertTrue(script, script.contains("CREATE TABLE CUSTOMERS (\n  ID BIGINT NOT NULL,\n  NAME VARCHAR(100),\n  PRIMARY KEY (ID)\n);"));
		assertTrue(script, script.contains("CREATE TABLE ORDERS ("));
		assertTrue(script, script.contains("ALTER TABLE ORDERS ADD CONSTRAINT FK_ORDERS_CUSTOMERS FOREIGN KEY (CUSTOMER_ID) REFERENCES CUSTOMERS (ID);"));
		Gui.click(dialog, "Execute");
		Gui.click(Gui.dialog("The script was executed on palio."), "OK");
		Gui.click(dialog, "Close");
		// With the tables made, an order for customer 1 goes in, while an order for customer 2,
		// which does not exist, must be refused with an OmeaException.
		session.schemaExecute("INSERT INTO CUSTOMERS VALUES (1, 'Ann'); INSERT INTO ORDERS VALUES (1, 1, 9.50)", "palio");
		try {
			session.schemaExecute("INSERT INTO ORDERS VALUES (2, 2, 1.00)", "palio");
			fail("an order of no customer");
		} catch (OmeaException expected) {
		}

		File gif = new File(folder, "j38.gif");
		Gui.later(Gui.menuItem(frame(manager).getJMenuBar(), "Export as GIF")::doClick);
		choose(gif);
		Gui.click(Gui.dialog("Export as GIF"), "OK");
		// The exported GIF must be wider than 300 pixels.
		assertTrue(ImageIO.read(gif).getWidth() > 300);

		Gui.later(Gui.menuItem(frame(manager).getJMenuBar(), "Export as XML")::doClick);
		// Chosen as j38 with no extension, the export is read back from j38.xml.
		choose(new File(folder, "j38"));
		Gui.click(Gui.dialog("Export as XML"), "OK");
		String xml = new String(Files.readAllBytes(new File(folder, "j38.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<!DOCTYPE database SYSTEM \"http://schemas.example/dtd/GenericDatabase.dtd\">"));
		// The XML must describe TOTAL as a nullable DECIMAL(10,2) and CUSTOMER_ID as referencing
		// ID.
		assertTrue(xml, xml.contains("<column name=\"TOTAL\" nullable=\"true\" type=\"DECIMAL(10,2)\"/>"));
		assertTrue(xml, xml.contains("<column name=\"CUSTOMER_ID\" references=\"ID\"/>"));
	}

	@Test
	public void schemaOfAnUnknownSymbolIsNotOpened() throws Exception {
		File file = new File(folder, "view.sc");
		// The file holds a view, a symbol that no open library has.
		Files.write(file.toPath(), "view\n\tname = V\nend\n".getBytes(StandardCharsets.UTF_8));
		Gui.later(Gui.menuItem(frame(manager).getJMenuBar(), "Open from disc...")::doClick);
		choose(file);
		Gui.click(Gui.dialog("No open symbol library has the symbol view"), "OK");
		// The failed open still lists a holder named view.sc, EMPTY and with no schema.
		assertEquals(null, holder(manager.getProject(), "view.sc", SchemaState.EMPTY).getSchema());
	}
}
