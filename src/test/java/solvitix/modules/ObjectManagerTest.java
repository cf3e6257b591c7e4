/*
 * Exercises the Objects module's tools in one session window. The class setup logs on and opens
 * the module once, and each test builds its own folders and objects, works the menus, buttons and
 * dialogs, then checks the editor text, the result counts or the trees shown. Helpers create
 * objects and pages directly in the repository, bring an object into the editor, click through
 * menus and file choosers, and drop unsaved edits. The editing tests call that last helper once
 * their edits are checked, so no modified objects are left behind.
 */
package solvitix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.editor.EditorBench;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import palio.server.Servers;
import palio.server.StandInServer;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

/**
 * The Objects module in a session's window, against a stand-in server: one test a job of its tools.
 */
public class ObjectManagerTest {

	private static StandInServer server;
	private static Session session;
	private static ObjectManager manager;
	private static JFrame frame;

	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		Gui.onEdt(() -> manager = (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER"));
		frame = MainFrame.getFrame(session);
	}

	private static OmeaObjectId object(OmeaObjectId folder, String code, long type, String source) throws Exception {
		return EditorBench.createObject(session, folder, code, type, source);
	}

	private static OmeaObjectId page(OmeaObjectId folder, String code, OmeaObjectId body) throws Exception {
		TransactionContext transaction = new TransactionContext(session.palio().context());
		// The page starts as a transitory object of the pages pool and is made permanent before
		// its fields are set; the whole change is committed in one transaction.
		OmeaObject page = transaction.newTransitoryObject(Queries.all(session.palio().pool("pages")));
		page.makePermanent();
		page.setAttribute("code", code);
		page.setAttribute("name", code);
		// type holds the folder and body the object the page uses; j28 relies on this link to find
		// the page under "Used by".
		page.setReference("type", folder);
		page.setReference("body", body);
		transaction.commit();
		return page.getId();
	}

	private static String source(OmeaObjectId id) throws Exception {
		// The source lives in the "object tags" pool, in the record whose key equals the object
		// id's key; its content attribute is the text.
		return (String) session.palio().context().get(PalioMetaData.getInstance().getPool("object tags")
			.getObjectId(((SimplePool.Id) id).getKey())).getAttribute("content");
	}

	private static JEditorPane text() {
		return (JEditorPane) manager.getContentEditor().getEditor().getTextComponent();
	}

	/** Shows the object in the module, once the navigator has it, as choosing it there does. */
	private static void show(OmeaObjectId id) throws Exception {
		JTree tree = Gui.find(frame, JTree.class, Component::isShowing);
		Gui.waitFor("the editor of " + id, () -> {
			// showItem is called only while the navigator's selection is not already the object,
			// and the check repeats until the editor's content property names it.
			if (tree.getSelectionPath() == null || !id.equals(tree.getSelectionPath().getLastPathComponent()))
				manager.showItem(id);
			return id.equals(text().getClientProperty("content"));
		});
	}

	/** Drops the unsaved changes of all objects, through the Object menu. */
	private static void dropChanges() throws Exception {
		menu("Object", "Cancel all");
		Gui.click(Gui.dialog("Drop the unsaved changes of all objects?"), "Yes");
		Gui.waitFor("no changes", () -> !Gui.menuItem(frame.getJMenuBar(), "Save all").isEnabled());
	}

	/** Clicks the item down the path of the session window's menus. */
	private static void menu(String... path) throws Exception {
		// Each path element is searched among the current level's items, and a match descends into
		// its menu components for the next element. If an element is not found, found keeps the
		// previous match or stays null, so the check below fails.
		Component[] items = frame.getJMenuBar().getComponents();
		JMenuItem found = null;
		for (String text : path)
			for (Component item : items)
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
					found = (JMenuItem) item;
					items = item instanceof JMenu ? ((JMenu) item).getMenuComponents() : null;
					break;
				}
		assertEquals(path[path.length - 1], found.getText());
		Gui.later(found::doClick);
	}

	private static void choose(File file) throws Exception {
		// Waits for the shown file chooser, sets the file and approves it as the chooser's own
		// button would.
		JFileChooser chooser = Gui.waitForComponent(JFileChooser.class, Component::isShowing);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Imports the record file into the folder through the Object menu. */
	private static void importInto(OmeaObjectId folder, File file) throws Exception {
		menu("Object", "Import objects...");
		ObjectManager.ImportFrame dialog = Gui.waitForComponent(ObjectManager.ImportFrame.class, Component::isShowing);
		// The import form's type field takes the target folder before OK leads on to the file
		// chooser.
		Gui.onEdt(() -> dialog.form.setField("type", folder));
		Gui.click(dialog, "OK");
		choose(file);
	}

	private static void type(String text) throws Exception {
		Gui.onEdt(() -> text().replaceSelection(text));
	}

	/** The labels of the nodes under the node of a tree with the text. */
	private static List<String> children(TreeModel tree, String text) {
		List<String> found = new ArrayList<String>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getRoot();
		// Only direct children of the root are matched by label; the list is empty when none
		// matches.
		for (int i = 0; i < root.getChildCount(); i++)
			if (text.equals(root.getChildAt(i).toString()))
				for (int j = 0; j < root.getChildAt(i).getChildCount(); j++)
					found.add(root.getChildAt(i).getChildAt(j).toString());
		return found;
	}

	@Test
	public void j24InsertsAPageAndAFunctionCallAtTheCaret() throws Exception {
		OmeaObjectId folder = EditorBench.createFolder(session, null, "j24");
		OmeaObjectId body = object(folder, "j24.body", 1, "[]");
		page(folder, "j24.home", body);
		show(body);
		// Offset 1 lies between the brackets of the body "[]", so inserted text lands inside them.
		Gui.onEdt(() -> text().setCaretPosition(1));

		Gui.later(Gui.actionButton("Insert a page")::doClick);
		JDialog choice = Gui.dialog("Choose a page");
		Gui.select(Gui.find(choice, JTree.class, t -> true), folder);
		JList<?> pages = Gui.find(choice, JList.class, l -> true);
		Gui.waitFor("the page listed", () -> pages.getModel().getSize() == 1);
		Gui.onEdt(() -> pages.setSelectedIndex(0));
		Gui.click(choice, "OK");
		Gui.waitFor("the page inserted", () -> "[j24.home]".equals(text().getText()));

		Gui.later(Gui.actionButton("Insert a function call")::doClick);
		JDialog functions = Gui.dialog("Insert a function call");
		Gui.onEdt(() -> Gui.find(functions, JList.class, l -> true).setSelectedValue("sql.read", false));
		Gui.click(functions, "OK");
		// The call goes in at the caret left after the first insert, joined to the page code by $.
		Gui.waitFor("the call inserted", () -> "[j24.home$sql.read()]".equals(text().getText()));
		dropChanges();
	}

	@Test
	public void j25ExportedObjectsComeBackByImportAndAForeignFileIsRefused() throws Exception {
		OmeaObjectId folder = EditorBench.createFolder(session, null, "j25");
		// The sources hold a literal backslash-n, a CRLF and a trailing LF, and the second object
		// has type 101 and an empty source. The round trip must keep line endings, escapes,
		// emptiness and type.
		OmeaObjectId[] objects = { object(folder, "j25.a", 1, "a=1\\n\r\nb\n"), object(folder, "j25.b", 101, ""), object(folder, "j25.c", 1, "c") };
		JTree tree = Gui.find(frame, JTree.class, Component::isShowing);
		// Each try clears the selection and expands every row; the loop rereads the row count,
		// which grows as nodes open. It then selects the three objects' rows and repeats until
		// exactly three are selected.
		Gui.waitFor("the three objects selected", () -> {
			tree.clearSelection();
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			for (int row = 0; row < tree.getRowCount(); row++)
				if (Arrays.asList(objects).contains(tree.getPathForRow(row).getLastPathComponent()))
					tree.addSelectionRow(row);
			return tree.getSelectionCount() == 3;
		});
		File file = Files.createTempFile("objects", ".txt").toFile();
		menu("Object", "Export", "Export the selected objects...");
		choose(file);
		Gui.waitFor("the file written", () -> file.length() > 0);

		TransactionContext transaction = new TransactionContext(session.palio().context());
		// The three objects are deleted by making them transitory and committing, so only the
		// import can recreate them.
		for (OmeaObjectId object : objects)
			transaction.getEditable(object).makeTransitory();
		transaction.commit();
		importInto(folder, file);
		// The checks use the old ids, so the import must bring the records back under the same
		// ids.
		Gui.waitFor("the objects back", () -> session.palio().objects.all().contains(objects[2]));
		assertEquals("j25.a", session.palio().context().get(objects[0]).getAttribute("code"));
		assertEquals("a=1\\n\r\nb\n", source(objects[0]));
		assertEquals("", source(objects[1]));
		assertEquals(PalioMetaData.objectTypes().getObjectId(101L), session.palio().context().get(objects[1]).getReference("object-type"));

		// A file without the records header line is refused as foreign.
		Files.write(file.toPath(), "[objects]\nid=1\n".getBytes());
		importInto(folder, file);
		Gui.click(Gui.dialog("This is no file of jPALIO records"), "OK");

		// With the header present but an object record lacking its tag field, the import is
		// refused and no object j25.d is created.
		Files.write(file.toPath(), "# jPALIO records\n[sticky notes]\n[objects]\nid=99\nname=n\ncode=j25.d\nobject-type=1\n".getBytes());
		importInto(folder, file);
		Gui.click(Gui.dialog("Missing field in record data : tag"), "OK");
		assertEquals(null, Gui.lookup(session, "objects", "code", "j25.d"));
	}

	@Test
	public void j26FindsObjectsBySourceFolderAndType() throws Exception {
		// a in top has "Needle", b (type 1) and c (type 101) sit in the subfolder, and d in a
		// third folder has "needle" and "need_e".
		OmeaObjectId top = EditorBench.createFolder(session, null, "j26"), sub = EditorBench.createFolder(session, top, "j26.sub");
		object(top, "j26.a", 1, "a Needle");
		object(sub, "j26.b", 1, "b needle");
		object(sub, "j26.c", 101, "c needle");
		object(EditorBench.createFolder(session, null, "j26.other"), "j26.d", 1, "d needle need_e");
		menu("Search", "Find objects...");
		JFrame finder = Gui.waitForComponent(JFrame.class, f -> f.isShowing() && "Find objects".equals(f.getTitle()));
		JTextField pattern = Gui.find(finder, JTextField.class, f -> f.isEditable());
		List<JComboBox<?>> choices = new ArrayList<JComboBox<?>>();
		// The predicate adds every combo box it is given and answers false, so the search goes on
		// and the list gathers them in the order met; index 0 is the folder choice and 1 the
		// object type.
		Gui.find(finder, JComboBox.class, c -> !choices.add(c));
		// check toggles a box, so settings carry over between steps. Untouched options find 3, and
		// toggling Case sensitive finds all 4. Folder top with its subfolder keeps a, b and c, and
		// adding type 1 leaves a and b. Turning both filters off with a literal ed_e matches only
		// d. Turning wildcards on lets _ match any character, so "edle" counts in all four.
		String[] expected = { "3", "4", "3", "2", "1", "4" };
		Runnable[] options = {
			() -> { },
			() -> check(finder, "Case sensitive"),
			() -> { check(finder, "Only in the folder"); choices.get(0).setSelectedItem(top); },
			() -> { check(finder, "Only of the object type"); choices.get(1).setSelectedItem(PalioMetaData.objectTypes().getObjectId(1L)); },
			() -> { check(finder, "Only in the folder"); check(finder, "Only of the object type"); pattern.setText("ed_e"); },
			() -> check(finder, "SQL wildcards (% and _)") };
		for (int i = 0; i < options.length; i++) {
			Gui.onEdt(options[i]);
			Gui.onEdt(() -> {
				// Only an empty field gets "needle", so the ed_e typed at the fifth step stays for
				// the last.
				if (pattern.getText().isEmpty())
					pattern.setText("needle");
			});
			Gui.click(finder, "Search");
			String count = "Objects found: " + expected[i];
			Gui.waitFor(count, () -> Gui.find(finder, JLabel.class, l -> count.equals(l.getText())) != null);
		}
		Gui.onEdt(finder::dispose);
	}

	@Test
	public void j26FindsUnsavedSourcesByTheSameFolderTypeAndWildcards() throws Exception {
		OmeaObjectId inside = EditorBench.createFolder(session, null, "j26u");
		// x is in j26u with type 1 and y in another folder with type 101. Typing into both leaves
		// unsaved text containing "haystack", which their saved sources lack.
		OmeaObjectId x = object(inside, "j26u.x", 1, "x"), y = object(EditorBench.createFolder(session, null, "j26v"), "j26v.y", 101, "y");
		for (OmeaObjectId id : new OmeaObjectId[] { x, y }) {
			show(id);
			type("haystack ");
		}
		menu("Search", "Find objects...");
		JFrame finder = Gui.waitForComponent(JFrame.class, f -> f.isShowing() && "Find objects".equals(f.getTitle()));
		JTextField pattern = Gui.find(finder, JTextField.class, f -> f.isEditable());
		List<JComboBox<?>> choices = new ArrayList<JComboBox<?>>();
		Gui.find(finder, JComboBox.class, c -> !choices.add(c));
		// Folder j26u finds only x; folder off and type 101 on finds only y; type off and
		// wildcards on with hay_tack finds both.
		Runnable[] options = {
			() -> { pattern.setText("haystack"); check(finder, "Only in the folder"); choices.get(0).setSelectedItem(inside); },
			() -> { check(finder, "Only in the folder"); check(finder, "Only of the object type"); choices.get(1).setSelectedItem(PalioMetaData.objectTypes().getObjectId(101L)); },
			() -> { check(finder, "Only of the object type"); check(finder, "SQL wildcards (% and _)"); pattern.setText("hay_tack"); } };
		for (int i = 0; i < options.length; i++) {
			Gui.onEdt(options[i]);
			Gui.click(finder, "Search");
			String count = "Objects found: " + new String[] { "1", "1", "2" }[i];
			Gui.waitFor(count, () -> Gui.find(finder, JLabel.class, l -> count.equals(l.getText())) != null);
		}
		Gui.onEdt(finder::dispose);
		dropChanges();
	}

	/**
	 * Flips the box's state, so two calls for the same label restore it.
	 */
	private static void check(Component window, String text) {
		JCheckBox box = Gui.find(window, JCheckBox.class, b -> text.equals(b.getText()));
		box.setSelected(!box.isSelected());
	}

	@Test
	public void j27ShowsWhatAnObjectRefersToAndWhatRefersToIt() throws Exception {
		OmeaObjectId folder = EditorBench.createFolder(session, null, "j27");
		// The source names j27.y, j27.z and j27.none; no object has the last code, and only y and
		// z are listed.
		OmeaObjectId x = object(folder, "j27.x", 1, "$(j27.y) $(j27.z) $(j27.none)");
		OmeaObjectId y = object(folder, "j27.y", 1, "");
		OmeaObjectId z = object(folder, "j27.z", 1, "");
		show(x);
		menu("Tools", "Objects it refers to");
		JDialog referenced = Gui.dialog("References of j27.x");
		JTree tree = Gui.find(referenced, JTree.class, t -> true);
		assertEquals(Arrays.asList("j27.y", "j27.z"), children(tree.getModel(), "Refers to"));
		Gui.onEdt(referenced::dispose);

		show(y);
		// y's reference to z is typed, not saved, yet z then counts both x and y as referring to
		// it.
		Gui.onEdt(() -> text().setText("$(j27.z)"));
		show(z);
		menu("Tools", "Objects that refer to it");
		JDialog referees = Gui.dialog("References of j27.z");
		assertEquals(Arrays.asList("j27.x", "j27.y"), children(Gui.find(referees, JTree.class, t -> true).getModel(), "Referred to by"));
		Gui.onEdt(referees::dispose);
		show(y);
		menu("Tools", "Reference graph", "Graph of the object");
		JDialog graph = Gui.dialog("References of j27.y");
		TreeModel model = Gui.find(graph, JTree.class, t -> true).getModel();
		assertEquals(Arrays.asList("j27.z"), children(model, "Refers to"));
		assertEquals(Arrays.asList("j27.x"), children(model, "Referred to by"));
		Gui.onEdt(graph::dispose);
		// In the full graph each object node lists what it refers to: x has y and z, y has z.
		menu("Tools", "Reference graph", "Full graph");
		JDialog full = Gui.dialog("Full graph");
		model = Gui.find(full, JTree.class, t -> true).getModel();
		assertEquals(Arrays.asList("j27.y", "j27.z"), children(model, "j27.x"));
		assertEquals(Arrays.asList("j27.z"), children(model, "j27.y"));
		Gui.onEdt(full::dispose);
		dropChanges();
	}

	@Test
	public void j28HistoryModifiedFavouritesAndUsages() throws Exception {
		OmeaObjectId folder = EditorBench.createFolder(session, null, "j28");
		OmeaObjectId a = object(folder, "j28.a", 1, "a"), b = object(folder, "j28.b", 1, "b");
		page(folder, "j28.page", a);
		show(a);
		// The usages list sits in the tabbed pane whose first tab is "Used by"; j28.page, whose
		// body is a, is its one entry.
		JList<?> usages = Gui.find(Gui.find(frame, JTabbedPane.class, t -> "Used by".equals(t.getTitleAt(0))), JList.class, l -> true);
		Gui.waitFor("the page that uses a", () -> usages.getModel().getSize() == 1);
		type("1");
		show(b);
		type("2");
		// Back enables once b follows a in the history; Back then returns to a and Forward to b.
		Gui.waitFor("b after a in the history", () -> Gui.actionButton("Back").isEnabled());
		Gui.later(Gui.actionButton("Back")::doClick);
		Gui.waitFor("a again", () -> a.equals(text().getClientProperty("content")));
		Gui.later(Gui.actionButton("Forward")::doClick);
		Gui.waitFor("b again", () -> b.equals(text().getClientProperty("content")));

		AbstractButton modified = Gui.find(frame, AbstractButton.class, t -> "Modified".equals(t.getText()));
		Gui.later(modified::doClick);
		JList<?> list = Gui.waitForComponent(JList.class, l -> l.isShowing() && l.getModel().getSize() == 2);
		// The modified list holds a then b, the two objects typed into, so any other unsaved
		// change would stop the wait for two entries.
		assertEquals(Arrays.asList(a, b), Arrays.asList(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));
		// Clears the open menu path so the list's popup closes before the Object menu is used.
		Gui.onEdt(javax.swing.MenuSelectionManager.defaultManager()::clearSelectedPath);
		dropChanges();

		AbstractButton add = Gui.find(frame, AbstractButton.class, t -> "Add the object to the favourites".equals(t.getToolTipText()));
		AbstractButton remove = Gui.find(frame, AbstractButton.class, t -> "Take the object off the favourites".equals(t.getToolTipText()));
		AbstractButton favourites = Gui.find(frame, AbstractButton.class, t -> "Favourites".equals(t.getText()));
		// Favourites starts disabled; adding the shown object enables it and the remove button and
		// disables the add button.
		assertTrue(!favourites.isEnabled());
		Gui.onEdt(add::doClick);
		assertTrue(favourites.isEnabled() && remove.isEnabled() && !add.isEnabled());
		// The favourite must survive switching to the page module and back; the Favourites button
		// is then looked up again among the showing ones.
		Gui.onEdt(() -> ModuleManager.openModule(session, "PAGE_MANAGER"));
		Gui.onEdt(() -> ModuleManager.openModule(session, "OBJECT_MANAGER"));
		assertTrue(Gui.find(frame, AbstractButton.class, t -> t.isShowing() && "Favourites".equals(t.getText())).isEnabled());
		Gui.onEdt(remove::doClick);
		assertTrue(!favourites.isEnabled() && add.isEnabled());
	}
}
