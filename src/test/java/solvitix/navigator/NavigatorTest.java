/*
 * Tests the navigator over a session logged on as "designer", with a second account, "other", used
 * to mark objects as edited. Fixtures are written straight into the portal with put and link, or
 * made through the popup menus, forms and dialogs (menu, fill, create, input, move, delete).
 * Results are read back through the session's context with get, find and code, and through the
 * tree's model and renderer. The screen updates after the data changes, so most checks poll with
 * Gui.waitFor. All tests share the server, session, navigator and frame made in logOn, so each
 * test works under its own top folder code and element names.
 */
package solvitix.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.project.Session;
import solvitix.types.palio.ObjectTypes;

import palio.application.gui.StandardFormFrame;
import palio.application.util.BOLikeContext;
import palio.server.Servers;
import palio.server.StandInServer;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

/**
 * The navigator as the Objects module builds it, in a window of its own, against a stand-in server.
 */
public class NavigatorTest {

	static StandInServer server;
	static Session session;
	static Navigator navigator;
	static javax.swing.JFrame frame;

	/**
	 * Runs once; every test depends on the navigator and frame set up here. The false flag gives
	 * the navigator with edit items, as readOnlyNavigatorOffersNoChanges shows by passing true.
	 */
	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		// Adds the account that J8 logs on with through Gui.logon(server, "other", "other").
		Servers.addDesigner(server, "portal", "other", "other", "designer");
		session = Gui.logon(server, "designer", "designer");
		Gui.onEdt(() -> {
			navigator = new Navigator(session.palio(), false);
			frame = new javax.swing.JFrame("Navigator");
			frame.setContentPane(navigator.getSelector().getPane());
			frame.setSize(400, 700);
			frame.setVisible(true);
		});
	}

	/** Clicks the item of the navigator's popup menu for the element, down the menu path. */
	static void menu(OmeaObjectId item, String... path) throws Exception {
		// The one-element array lets the lambda hand the found item back.
		JMenuItem[] found = new JMenuItem[1];
		Gui.onEdt(() -> {
			Component[] items = navigator.createMenuForObject(item, true).getComponents();
			// Walks the path one level at a time: each matching item is kept, and if it is a
			// JMenu, the search moves into its submenu items for the next text.
			for (String text : path)
				for (Component each : items)
					if (each instanceof JMenuItem && text.equals(((JMenuItem) each).getText())) {
						found[0] = (JMenuItem) each;
						items = each instanceof JMenu ? ((JMenu) each).getMenuComponents() : null;
						break;
					}
		});
		// This fails when the walk stopped before the last text, since found then holds an earlier
		// item.
		assertEquals(path[path.length - 1], found[0].getText());
		// The click is queued with Gui.later because it opens a form or dialog that callers then
		// look for.
		Gui.later(found[0]::doClick);
	}

	/** Fills the code (after the prefix the form gives) and the name of the form with the title, and accepts it. */
	static void fill(String title, String code, String name) throws Exception {
		StandardFormFrame form = Gui.formDialog(title);
		Gui.onEdt(() -> {
			if (code != null)
				form.getForm().setField("code", (form.getForm().getField("code") == null ? "" : form.getForm().getField("code")) + code);
			form.getForm().setField("name", name);
		});
		Gui.click(form, "OK");
		Gui.waitFor("the form closed", () -> !form.isShowing());
	}

	/** Creates an element in a folder through the navigator's Create menu. */
	static OmeaObjectId create(OmeaObjectId folder, String kind, String title, String code, String name) throws Exception {
		menu(folder, "Create", kind);
		fill(title, code, name);
		return find(name);
	}

	/** The element with the name. */
	static OmeaObjectId find(String name) throws Exception {
		// Pools are searched in this order, and the first element with the name is returned, or
		// null. Names are therefore unique across all tests.
		for (String pool : new String[] { "types", "objects", "pages", "privs" }) {
			QueryResult found = session.palio().context().select(Queries.isEqual(
				OmeaFunctions.attribute(session.palio().pool(pool), "name"), OmeaFunctions.fixed(name)));
			if (found.hasNext())
				return found.next().getId();
		}
		return null;
	}

	static OmeaObject get(OmeaObjectId id) throws Exception {
		return session.palio().context().get(id, false);
	}

	/** Puts an element straight into the portal: code and name alike, in the folder, with more references. */
	static OmeaObjectId put(String pool, OmeaObjectId folder, String code, Object... references) throws Exception {
		BOLikeContext context = session.palio().sharedLocalContext();
		OmeaObject object = context.newTransitoryObject(Queries.all(session.palio().pool(pool)));
		// The object is made permanent before its attributes are set, and all changes go in with
		// the single commit below.
		object.makePermanent();
		object.setAttribute("code", code);
		object.setAttribute("name", code);
		// Folders hang from their parent by "parent", and the other elements from their folder by
		// "type". A null folder makes a top-level folder.
		object.setReference(pool.equals("types") ? "parent" : "type", folder);
		if (pool.equals("objects"))
			object.setReference("object-type", ObjectTypes.jPalioClassicId);
		// The extra arguments are pairs of reference name and id; for example "body", body sets
		// the page's body.
		for (int i = 0; i < references.length; i += 2)
			object.setReference((String) references[i], (OmeaObjectId) references[i + 1]);
		context.commitChanges();
		return object.getId();
	}

	static void link(OmeaObjectId page, OmeaObjectId priv) throws Exception {
		BOLikeContext context = session.palio().sharedLocalContext();
		// Links a page to a privilege by making the pair pool's object for the two ids permanent.
		context.newTransitoryObject(Queries.is(((torn.omea.framework.core.std.PairPool) session.palio().pool("pages privs")).getObjectId(page, priv))).makePermanent();
		context.commitChanges();
	}

	static JTree tree() {
		return (JTree) navigator.getSelector().getControl();
	}

	/** The children the navigator's tree shows under the node. */
	static void waitForChildren(String what, Object node, Object... expected) throws Exception {
		Gui.waitFor(what, () -> {
			List<Object> children = new ArrayList<Object>();
			TreeModel model = tree().getModel();
			// The list must equal expected exactly, in order and count, so sorting and filtering
			// are checked together.
			for (int i = 0; i < model.getChildCount(node); i++)
				children.add(model.getChild(node, i));
			return children.equals(java.util.Arrays.asList(expected));
		});
	}

	static void toggle(String tip) throws Exception {
		Gui.later(Gui.find(frame, JToggleButton.class, b -> tip.equals(b.getToolTipText()))::doClick);
	}

	static <T extends Component> T in(Container container, Class<T> type, String text) {
		return Gui.find(container, type, c -> text.equals(Gui.text(c)));
	}

	@Test
	public void J7_treeShowsFoldersWithTheirElementsTogglesAndTheTableView() throws Exception {
		// Builds three nested folders, then one object, page and privilege in each. Element index
		// is folder index times 3 plus pool index, so c's elements are 6, 7 and 8.
		OmeaObjectId a = put("types", null, "j7"), b = put("types", a, "b"), c = put("types", b, "c");
		List<OmeaObjectId> elements = new ArrayList<OmeaObjectId>();
		for (OmeaObjectId folder : new OmeaObjectId[] { a, b, c })
			for (String pool : new String[] { "objects", "pages", "privs" })
				elements.add(put(pool, folder, pool + "." + folder.getKey()));
		// folders first, then by title: the codes
		waitForChildren("the tree of j7", a, b, elements.get(0), elements.get(1), elements.get(2));
		waitForChildren("the tree of c", c, elements.get(6), elements.get(7), elements.get(8));

		toggle("Show pages");
		// With pages hidden, only the page element 1 drops out.
		waitForChildren("no pages", a, b, elements.get(0), elements.get(2));
		toggle("Show pages");
		waitForChildren("the pages back", a, b, elements.get(0), elements.get(1), elements.get(2));
		BOLikeContext context = session.palio().sharedLocalContext();
		context.getEditable(elements.get(0)).setAttribute("name", "Zeta");
		context.commitChanges();
		toggle("Show codes before names");
		Gui.waitFor("names first", () -> rendered(elements.get(0)).getText().startsWith("Zeta  ["));
		// With names first, "Zeta" sorts after the names "pages.…" and "privs.…". Plain
		// case-sensitive String order would put it first.
		waitForChildren("sorted by names", a, b, elements.get(1), elements.get(2), elements.get(0));
		toggle("Show codes before names");
		Gui.waitFor("codes first", () -> rendered(elements.get(0)).getText().endsWith("  [Zeta]"));

		menu(null, "Tree", "Expand all");
		// After Expand all, the deepest path, root, a, b, c, is expanded; after Collapse all, even
		// a is closed.
		Gui.waitFor("all expanded", () -> tree().isExpanded(new javax.swing.tree.TreePath(new Object[] { tree().getModel().getRoot(), a, b, c })));
		menu(null, "Tree", "Collapse all");
		Gui.waitFor("all collapsed", () -> !tree().isExpanded(new javax.swing.tree.TreePath(new Object[] { tree().getModel().getRoot(), a })));

		toggle("Show a table of the folder's elements");
		Gui.waitFor("the table view", () -> navigator.getSelector().getControl() instanceof JList);
		JTree master = Gui.find(frame, JTree.class, t -> true);
		JList<?> details = (JList<?>) navigator.getSelector().getControl();
		// The expand loop rereads getRowCount, so rows that appear as parents open are expanded
		// too.
		Gui.onEdt(() -> {
			master.expandRow(0);
			for (int row = 0; row < master.getRowCount(); row++)
				master.expandRow(row);
			for (int row = 0; row < master.getRowCount(); row++)
				if (b.equals(master.getPathForRow(row).getLastPathComponent()))
					master.setSelectionRow(row);
		});
		JToggleButton descendants = Gui.find(frame, JToggleButton.class, t -> "Show the elements of the subfolders too".equals(t.getToolTipText()));
		// b holds 3 elements and c another 3, so the list shows 6 with subfolders included and 3
		// without; the check holds whichever state the toggle starts in.
		Gui.waitFor("the elements of b and c", () -> details.getModel().getSize() == (descendants.isSelected() ? 6 : 3));
		toggle("Show the elements of the subfolders too");
		Gui.waitFor("the elements of b or b and c", () -> details.getModel().getSize() == (descendants.isSelected() ? 6 : 3));
		Gui.onEdt(() -> {
			// setSelectedItem declares VetoException, which the lambda cannot throw, so it is
			// turned into an assertion failure.
			try {
				navigator.getSelector().setSelectedItem(elements.get(6));
			} catch (torn.util.VetoException e) {
				throw new AssertionError(e);
			}
		});
		// Element 6 lives in c, so its folder becomes selected. c has no subfolders, so the list
		// shows 3 either way.
		Gui.waitFor("its folder selected", () -> c.equals(master.getSelectionPath().getLastPathComponent())
			&& elements.get(6).equals(navigator.getSelector().getSelectedItem()) && details.getModel().getSize() == 3);
		toggle("Show a table of the folder's elements");
		Gui.waitFor("the tree view", () -> navigator.getSelector().getControl() instanceof JTree);
		Gui.later(Gui.find(frame, JButton.class, t -> "Refresh".equals(t.getText()) || "Refresh".equals(t.getToolTipText()))::doClick);
		waitForChildren("the tree of j7 again", a, b, elements.get(0), elements.get(1), elements.get(2));
	}

	@Test
	public void J8_objectsAnotherDesignerEditsOrSavedAreColouredAndHinted() throws Exception {
		OmeaObjectId object = put("objects", put("types", null, "j8"), "j8.edited");
		Session other = Gui.logon(server, "other", "other");
		other.versionControlMarkObjectsAsEdited(Collections.singleton((Long) object.getKey()));
		// An object marked as edited by another session is drawn in 0xc00000 and names that user
		// in its tooltip. Clearing the marks with an empty set removes the colour.
		Gui.waitFor("red and named", () -> new Color(0xc00000).equals(rendered(object).getForeground())
			&& rendered(object).getToolTipText().contains("Edited now by:<br> - other"));
		other.versionControlMarkObjectsAsEdited(Collections.<Long>emptySet());
		Gui.waitFor("no colour", () -> !new Color(0xc00000).equals(rendered(object).getForeground()));

		BOLikeContext context = other.palio().sharedLocalContext();
		// The object's "tag" element holds its content; saving it from the other session turns the
		// object 0x008000 with a "Last saved by" hint.
		context.getEditable(other.palio().context().get(object).getReference("tag")).setAttribute("content", "saved");
		context.commitChanges();
		Gui.waitFor("green and named", () -> new Color(0x008000).equals(rendered(object).getForeground())
			&& rendered(object).getToolTipText().contains("Last saved by: other"));
	}

	static JLabel rendered(OmeaObjectId object) {
		// Asks the tree's renderer to draw the object as an unselected leaf at row 0, so text,
		// colour and tooltip can be read without finding its row.
		return (JLabel) tree().getCellRenderer().getTreeCellRendererComponent(tree(), object, false, false, true, 0, false);
	}

	@Test
	public void J9_foldersAreCreatedThreeDeepAndEdited() throws Exception {
		OmeaObjectId a = create(null, "Folder", "Create a folder", "j9", "J9 top");
		OmeaObjectId b = create(a, "Folder", "Create a folder", "middle", "J9 middle");
		OmeaObjectId c = create(b, "Folder", "Create a folder", "low", "J9 low");
		// A folder keeps its bare code rather than a dotted path.
		assertEquals("low", get(c).getAttribute("code"));
		waitForChildren("c under b", b, c);
		menu(c, "Edit...");
		fill("Edit the folder", null, "J9 bottom");
		Gui.waitFor("the new name", () -> "J9 bottom".equals(uncheckedGet(c).getAttribute("name")));
	}

	static OmeaObject uncheckedGet(OmeaObjectId id) {
		// Wraps get for lambdas given to Gui.waitFor, which cannot throw checked exceptions.
		try {
			return get(id);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void J10_pagesAndPrivilegesAreCreatedEditedAndPagesLeadToTheirBodies() throws Exception {
		OmeaObjectId folder = put("types", null, "j10");
		OmeaObjectId page = create(folder, "Page", "Create a page", "plain", "J10 plain");
		// "Page with its object" makes both a page and a body object with the code j10.home; the
		// object lands in the same folder.
		create(folder, "Page with its object", "Create a page", "home", "J10 home");
		OmeaObjectId withObject = code("pages", "j10.home");
		OmeaObjectId body = get(withObject).getReference("body");
		assertEquals("j10.home", get(body).getAttribute("code"));
		assertEquals(folder, get(body).getReference("type"));
		OmeaObjectId priv = create(folder, "Privilege", "Add a privilege", "read", "J10 read");
		assertEquals(folder, get(priv).getReference("type"));
		assertEquals(folder, get(page).getReference("type"));

		menu(page, "Edit...");
		fill("Edit the page", null, "J10 plain page");
		menu(priv, "Edit...");
		fill("Edit the privilege", null, "J10 reading");
		Gui.waitFor("the new names", () -> "J10 plain page".equals(uncheckedGet(page).getAttribute("name"))
			&& "J10 reading".equals(uncheckedGet(priv).getAttribute("name")));

		// Children are in code order, both j10.home elements before j10.plain and j10.read, with
		// the page ahead of its body.
		waitForChildren("the folder", folder, withObject, body, page, priv);
		menu(withObject, "Go to", "Body");
		Gui.waitFor("the body selected", () -> body.equals(navigator.getSelector().getSelectedItem()));
		menu(withObject, "Tools", "Set as the default page");
		Gui.waitFor("the default page", () -> {
			// The default_page global may not exist yet, so a failed get keeps the wait going
			// instead of failing the test.
			try {
				return "j10.home".equals(get(session.palio().globals.pool().getObjectId("default_page")).getAttribute("value"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void J11_objectsAreCreatedAndEditedAndAGroovyClassGetsItsSkeleton() throws Exception {
		OmeaObjectId folder = put("types", put("types", null, "j11"), "shop");
		OmeaObjectId object = create(folder, "Object", "Create an object", "view", "J11 view");
		assertEquals("j11.shop.view", get(object).getAttribute("code"));
		assertEquals(ObjectTypes.jPalioClassicId, get(object).getReference("object-type"));
		menu(folder, "Create", "Object");
		StandardFormFrame second = Gui.formDialog("Create an object");
		// A second Create form starts with an empty name, so nothing carries over from the first.
		Gui.onEdt(() -> assertNull(second.getForm().getField("name")));
		Gui.click(second, "Cancel");
		menu(object, "Edit...");
		fill("Edit the object", null, "J11 list view");
		Gui.waitFor("the new name", () -> "J11 list view".equals(uncheckedGet(object).getAttribute("name")));

		OmeaObjectId groovy = create(folder, "Groovy class", "Create an object", "Cart", "J11 cart");
		assertEquals(ObjectTypes.groovyId, get(groovy).getReference("object-type"));
		// The skeleton's package comes from the folder codes j11 and shop, and its class from the
		// code entered.
		assertEquals("package j11.shop;\n\nimport palio.*;\nimport palio.modules.*;\n\npublic class Cart {\n\n}",
			get(get(groovy).getReference("tag")).getAttribute("content"));
	}

	/** Answers the input dialog with the title. */
	static void input(String title, String text) throws Exception {
		JDialog dialog = Gui.dialog(title);
		Gui.onEdt(() -> Gui.find(dialog, JTextField.class, f -> true).setText(text));
		Gui.click(dialog, "OK");
		Gui.waitFor("the input closed", () -> !dialog.isShowing());
	}

	@Test
	public void J12_anMvcControllerPageIsCreatedWithItsViewsAndPrivileges() throws Exception {
		OmeaObjectId folder = put("types", put("types", null, "j12"), "shop");
		OmeaObjectId existingPriv = put("privs", folder, "j12.shop.admin");
		menu(folder, "Create", "MVC controller page");
		JDialog dialog = Gui.dialog("Create an MVC controller page");
		// The first text field is the class name, prefilled with the folder path "j12.shop.".
		JTextField className = Gui.find(dialog, JTextField.class, f -> true);
		JButton ok = in(dialog, JButton.class, "OK");
		Gui.onEdt(() -> assertEquals("j12.shop.", className.getText()));
		Gui.onEdt(() -> className.setText("j12.shop.Bad Name"));
		// A class name with a space disables OK and shows a message.
		Gui.waitFor("the name refused", () -> !ok.isEnabled() && Gui.find(dialog, JLabel.class, l -> "j12.shop.Bad Name is no class name".equals(l.getText())) != null);
		Gui.onEdt(() -> className.setText("j12.shop.ShopController"));
		JTabbedPane tabs = Gui.find(dialog, JTabbedPane.class, t -> true);
		String[][] handlers = { { "list", "listView", "admin" }, { "show", "showView", "read" } };
		// Each handler is added, then tab 1 gets its view object and tab 2 its privilege, so the
		// view and privilege go to the handler just added.
		for (String[] handler : handlers) {
			Gui.click(dialog, "Add a handler");
			input("Method name of the request handler", handler[0]);
			Gui.onEdt(() -> tabs.setSelectedIndex(1));
			Gui.click(dialog, "Add...");
			input("Code of the view object", "j12.shop." + handler[1]);
			Gui.onEdt(() -> tabs.setSelectedIndex(2));
			Gui.click(dialog, "Add...");
			input("Code of the privilege", "j12.shop." + handler[2]);
		}
		// The parameter and the default flag go to the last handler, show, as the source check at
		// 646 confirms.
		Gui.onEdt(() -> tabs.setSelectedIndex(0));
		Gui.click(dialog, "Add...");
		input("Name of the parameter", "id");
		Gui.click(dialog, "Default handler");
		Gui.waitFor("the controller accepted", ok::isEnabled);
		Gui.click(dialog, "OK");
		Gui.waitFor("the dialog closed", () -> !dialog.isShowing());

		OmeaObjectId page = code("pages", "j12.shop.ShopController"), controller = get(page).getReference("body");
		assertEquals(ObjectTypes.groovyId, get(controller).getReference("object-type"));
		assertEquals(Boolean.TRUE, get(page).getAttribute("protected"));
		String source = (String) get(get(controller).getReference("tag")).getAttribute("content");
		assertTrue(source, source.contains("@RequestHandler(view=[\"j12.shop.listView\"], privs=[\"j12.shop.admin\"])\n    public void list() {"));
		assertTrue(source, source.contains("defaultHandler=true)\n    public void show(\n        @RequestParam(name=\"id\") String id\n    ) {"));
		for (String view : new String[] { "j12.shop.listView", "j12.shop.showView" })
			assertEquals(ObjectTypes.jPalioClassicId, get(code("objects", view)).getReference("object-type"));
		OmeaObjectId read = code("privs", "j12.shop.read");
		assertEquals(folder, get(read).getReference("type"));
		torn.omea.framework.core.std.PairPool pairs = (torn.omea.framework.core.std.PairPool) session.palio().pool("pages privs");
		// The new read privilege and the existing admin one are both linked to the controller
		// page.
		assertTrue(get(pairs.getObjectId(page, read)) != null && get(pairs.getObjectId(page, existingPriv)) != null);
	}

	static OmeaObjectId code(String pool, String code) throws Exception {
		QueryResult found = session.palio().context().select(Queries.isEqual(
			OmeaFunctions.attribute(session.palio().pool(pool), "code"), OmeaFunctions.fixed(code)));
		// Like find, but by code and in one pool.
		return found.hasNext() ? found.next().getId() : null;
	}

	/** Moves the element through the navigator's Move window to the folder, and answers OK. */
	static JDialog move(OmeaObjectId item, OmeaObjectId to) throws Exception {
		menu(item, "Move...");
		JDialog window = Gui.dialog("Move to the folder");
		JTree folders = Gui.find(window, JTree.class, t -> true);
		// All rows are expanded first, since the target may sit deep in the folder tree.
		Gui.onEdt(() -> {
			for (int row = 0; row < folders.getRowCount(); row++)
				folders.expandRow(row);
			for (int row = 0; row < folders.getRowCount(); row++)
				if (to.equals(folders.getPathForRow(row).getLastPathComponent()))
					folders.setSelectionRow(row);
		});
		Gui.click(window, "OK");
		// The window is returned because it stays open when the move is refused.
		return window;
	}

	@Test
	public void J13_elementsMoveToOtherFoldersButNoFolderUnderItsOwnChild() throws Exception {
		OmeaObjectId top = put("types", null, "j13"), child = put("types", top, "child"), grandchild = put("types", child, "grandchild");
		OmeaObjectId other = put("types", null, "j13other"), object = put("objects", top, "j13.object");
		// Moving top under its own grandchild is refused with a message; top keeps no parent.
		JDialog window = move(top, grandchild);
		Gui.click(Gui.dialog("A folder cannot move into itself or its subfolders"), "OK");
		Gui.click(window, "Cancel");
		Gui.waitFor("the window closed", () -> !window.isShowing());
		assertNull(get(top).getReference("parent"));

		move(object, other);
		Gui.waitFor("the object moved", () -> other.equals(uncheckedGet(object).getReference("type")));
		move(child, other);
		Gui.waitFor("the folder moved", () -> other.equals(uncheckedGet(child).getReference("parent")));
		// The moved folder shows before the moved object, folders first.
		waitForChildren("the other folder", other, child, object);
	}

	/** Deletes the element through the navigator's Delete item, answering Yes. */
	static void delete(OmeaObjectId item, String question) throws Exception {
		menu(item, "Delete");
		Gui.click(Gui.dialog(question), "Yes");
	}

	@Test
	public void J14_aFolderIsDeletedWithAllItHoldsAndTheBodyObjectElsewhere() throws Exception {
		OmeaObjectId elsewhere = put("types", null, "j14else"), body = put("objects", elsewhere, "j14.body");
		OmeaObjectId folder = put("types", null, "j14"), sub = put("types", folder, "sub");
		OmeaObjectId page = put("pages", sub, "j14.page", "body", body), priv = put("privs", folder, "j14.priv"), object = put("objects", folder, "j14.object");
		link(page, priv);
		delete(folder, "with all it holds");
		JDialog cascade = Gui.dialog("Related elements");
		JTable related = Gui.find(cascade, JTable.class, t -> true);
		// Only body is offered: it sits outside the folder, but the page in sub refers to it.
		// Everything inside the folder goes without being listed.
		Gui.onEdt(() -> assertEquals(1, related.getRowCount()));
		Gui.onEdt(() -> assertEquals(body, ((torn.omea.gui.swing.TableAdapter) related.getModel()).getObject(0)));
		Gui.click(cascade, "OK");
		Gui.waitFor("all gone", () -> {
			for (OmeaObjectId id : new OmeaObjectId[] { folder, sub, page, priv, object, body })
				if (uncheckedGet(id) != null)
					return false;
			return uncheckedGet(elsewhere) != null;
		});

		OmeaObjectId second = put("types", null, "j14second"), inside = put("objects", second, "j14.inside");
		delete(second, "with all it holds");
		// A folder with nothing referred to from outside is deleted with no Related elements
		// round.
		Gui.waitFor("the second folder gone", () -> uncheckedGet(second) == null && uncheckedGet(inside) == null);
	}

	@Test
	public void cascadeOffersRelativesRoundByRoundAndKeepsThoseLeftOut() throws Exception {
		OmeaObjectId folder = put("types", null, "cascade"), object = put("objects", folder, "cascade.body");
		OmeaObjectId page = put("pages", folder, "cascade.page", "body", object), priv = put("privs", folder, "cascade.priv");
		link(page, priv);
		// Deleting the body offers its page in the first round, then the privilege linked to that
		// page in a second round.
		delete(object, "Delete the object");
		JDialog first = Gui.dialog("Related elements");
		JTable pages = Gui.find(first, JTable.class, t -> true);
		Gui.onEdt(() -> assertEquals(page, ((torn.omea.gui.swing.TableAdapter) pages.getModel()).getObject(0)));
		Gui.click(first, "OK");
		Gui.waitFor("the first round closed", () -> !first.isShowing());
		JDialog second = Gui.dialog("Related elements");
		JTable privs = Gui.find(second, JTable.class, t -> true);
		Gui.onEdt(() -> assertEquals(priv, ((torn.omea.gui.swing.TableAdapter) privs.getModel()).getObject(0)));
		// Exclude all unchecks the privilege, so it survives while the object and the page go.
		Gui.click(second, "Exclude all");
		Gui.waitFor("the privilege left out", () -> Boolean.FALSE.equals(privs.getValueAt(0, 0)));
		Gui.click(second, "OK");
		Gui.waitFor("object and page gone", () -> uncheckedGet(object) == null && uncheckedGet(page) == null);
		assertTrue(get(priv) != null);
	}

	@Test
	public void cascadeShowsWhatAnEarlierRoundLeftOutAndDeletesOnlyTheChecked() throws Exception {
		OmeaObjectId folder = put("types", null, "leftout"), object = put("objects", folder, "leftout.body");
		// kept refers to the object through "header" instead of "body".
		OmeaObjectId page = put("pages", folder, "leftout.page", "body", object), kept = put("pages", folder, "leftout.kept", "header", object);
		OmeaObjectId priv = put("privs", folder, "leftout.priv");
		link(page, priv);
		delete(object, "Delete the object");
		JDialog first = Gui.dialog("Related elements");
		JTable pages = Gui.find(first, JTable.class, t -> true);
		// kept is unchecked in the first round.
		Gui.onEdt(() -> pages.setValueAt(false, ((torn.omea.gui.swing.TableAdapter) pages.getModel()).getObjects().indexOf(kept), 0));
		Gui.click(first, "OK");
		Gui.waitFor("the first round closed", () -> !first.isShowing());
		JDialog second = Gui.dialog("Related elements");
		JTable rows = Gui.find(second, JTable.class, t -> true);
		Gui.onEdt(() -> {
			List<Object> shown = ((torn.omea.gui.swing.TableAdapter) rows.getModel()).getObjects();
			// The second round shows the new privilege checked and the earlier excluded kept
			// unchecked; only the checked rows are deleted.
			assertEquals(2, shown.size());
			assertEquals(Boolean.TRUE, rows.getValueAt(shown.indexOf(priv), 0));
			assertEquals(Boolean.FALSE, rows.getValueAt(shown.indexOf(kept), 0));
		});
		Gui.click(second, "OK");
		Gui.waitFor("object, page and privilege gone", () -> uncheckedGet(object) == null && uncheckedGet(page) == null && uncheckedGet(priv) == null);
		assertTrue(get(kept) != null);
	}

	@Test
	public void J15_aFolderIsExportedToAPortalFile() throws Exception {
		OmeaObjectId folder = put("types", null, "j15"), sub = put("types", folder, "sub");
		OmeaObjectId object = put("objects", sub, "j15.sub.run"), page = put("pages", folder, "j15.page", "body", object);
		put("types", null, "j15outside");
		File file = new File(java.nio.file.Files.createTempDirectory("export").toFile(), "portal.zip");
		menu(folder, "Export to a portal file");
		StandardFormFrame form = Gui.formDialog("Export to a portal file");
		Gui.onEdt(() -> {
			form.getForm().setField("file", file.getPath());
			form.getForm().setField("include-pages", true);
			form.getForm().setField("codes", true);
			form.getForm().setField("object-to-execute", object);
		});
		Gui.click(form, "OK");
		Gui.waitFor("the portal file", () -> !form.isShowing() && file.length() > 0);
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(file)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
			String portal = new String(zip.getInputStream(zip.getEntry("portal")).readAllBytes(), "UTF-8");
			// The portal entry names the object to execute by its entry path and code.
			assertTrue(portal, portal.contains("execute=objects/" + object.getKey() + " j15.sub.run"));
			String record = new String(zip.getInputStream(zip.getEntry("objects/" + object.getKey())).readAllBytes(), "UTF-8");
			// The folder reference is written as the dotted path of folder codes, types:j15.sub,
			// not the bare "sub".
			assertTrue(record, record.contains("code=j15.sub.run\n") && record.contains("type=types:j15.sub\n"));
		}
		// Entries appear in this exact order. The j15outside folder is left out, and the object
		// also gets a .source entry.
		assertEquals(java.util.Arrays.asList("portal", "types/" + folder.getKey(), "types/" + sub.getKey(), "objects/" + object.getKey(),
			"objects/" + object.getKey() + ".source", "pages/" + page.getKey()), entries);
	}

	@Test
	public void readOnlyNavigatorOffersNoChanges() throws Exception {
		OmeaObjectId folder = put("types", null, "readonly");
		List<String> items = new ArrayList<String>();
		Gui.onEdt(() -> {
			// A navigator built with true offers only exporting and the Tree submenu for a folder.
			for (Component item : new Navigator(session.palio(), true).createMenuForObject(folder, true).getComponents())
				if (item instanceof JMenuItem)
					items.add(((JMenuItem) item).getText());
		});
		assertEquals(java.util.Arrays.asList("Export to a portal file", "Tree"), items);
	}
}
