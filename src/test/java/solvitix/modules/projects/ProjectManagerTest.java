/*
 * Drives the project manager's patch, task and global parameter tabs, and the element history
 * reached from the page manager. It runs against a server started once for the class with one
 * designer session. Most tests open the module and pick a tab through tab, then press buttons with
 * Gui.later and answer dialogs found by title. Outcomes are checked both in the widgets and in
 * objects read back through the session's context. The session and its data are shared across the
 * class, so each test makes its own folders and objects with distinct codes.
 */
package solvitix.modules.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import java.math.BigInteger;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import palio.application.gui.StandardFormFrame;
import palio.server.Servers;
import palio.server.StandInServer;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

public class ProjectManagerTest {

	private static StandInServer server;
	private static Session session;

	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
	}

	/**
	 * Clears the tree selection so no patch is selected when the create action runs, then sets
	 * parent (null for a top-level patch) and name in the form. The id is found by polling the
	 * patches pool for that name.
	 */
	private static OmeaObjectId createPatch(JTree patches, String name, OmeaObjectId parent) throws Exception {
		Gui.onEdt(() -> patches.clearSelection());
		Gui.later(Gui.actionButton("Create a patch")::doClick);
		StandardFormFrame form = Gui.formDialog("Create a patch");
		Gui.onEdt(() -> {
			form.getForm().setField("parent", parent);
			form.getForm().setField("name", name);
		});
		Gui.click(form, "OK");
		return Gui.waitForValue("the patch " + name, () -> Gui.lookup(session, "patches", "name", name));
	}

	@Test
	public void patchIsCreatedMadeActiveClosedReopenedAndDownloaded() throws Exception {
		tab("Patches");
		JTree patches = Gui.find(MainFrame.getFrame(session), JTree.class, t -> t.isShowing());
		OmeaObjectId release = createPatch(patches, "release-1", null);
		// fix is made as a child of release, which the stored parent reference confirms.
		OmeaObjectId fix = createPatch(patches, "fix-1", release);
		assertEquals(release, session.palio().context().get(fix).getReference("parent"));

		Gui.select(patches, fix);
		// Once fix is active, the folder created next gets a history row whose patch reference is
		// fix.
		Gui.later(Gui.actionButton("Make active")::doClick);
		OmeaObjectId folder = Gui.create(session, session.palio().types.new CreateTypeAction(patches), null, "Create a folder", "shop", "Shop");
		assertEquals(fix, session.palio().context().get(historyRow(folder)).getReference("patch"));

		Gui.select(patches, release);
		Gui.later(Gui.actionButton("Close")::doClick);
		// Closing sets endDate on the patch and reopening clears it back to null.
		Gui.waitFor("the patch closed", () -> attribute(release, "endDate") != null);
		Gui.later(Gui.actionButton("Reopen")::doClick);
		Gui.waitFor("the patch reopened", () -> attribute(release, "endDate") == null);

		List<String> entries = new ArrayList<String>();
		// release is selected when the download runs, and its archive is expected to hold the
		// folder that was recorded under its child fix, as types/ plus the folder's key and .txt;
		// the entry list serves as the failure message.
		try (ZipFile zip = new ZipFile(Gui.download("Download the patch"))) {
			for (java.util.zip.ZipEntry entry : Collections.list(zip.entries()))
				entries.add(entry.getName());
		}
		assertTrue(entries.toString(), entries.contains("types/" + folder.getKey() + ".txt"));
	}

	private static javax.swing.JTable table(String column) {
		return Gui.find(MainFrame.getFrame(session), JTable.class, t -> t.isShowing() && t.getColumnCount() > 1 && column.equals(t.getColumnName(1)));
	}

	/**
	 * Opens the project manager on the event thread and selects the tab with the given title.
	 */
	private static void tab(String title) throws Exception {
		Gui.onEdt(() -> {
			ModuleManager.openModule(session, "PROJECT_MANAGER");
			JTabbedPane tabs = Gui.find(MainFrame.getFrame(session), JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
		});
	}

	@Test
	public void elementHistoryIsShownFromAPopupAndFiltered() throws Exception {
		OmeaObjectId folder = Gui.create(session, session.palio().types.new CreateTypeAction(MainFrame.getFrame(session)), null, "Create a folder", "hist", "Hist");
		OmeaObjectId page = Gui.create(session, session.palio().pages.new CreatePageAction(MainFrame.getFrame(session)), folder, "Create a page", "page", "Hist page");
		Gui.onEdt(() -> ModuleManager.openModule(session, "PAGE_MANAGER"));
		Gui.select(Gui.find(MainFrame.getFrame(session), JTree.class, t -> t.isShowing()), folder);
		// Opening the folder in the page manager lists its one page.
		JTable pages = Gui.waitForComponent(JTable.class, t -> t.isShowing() && t.getRowCount() == 1);
		Gui.onEdt(() -> {
			// A press two pixels inside row 0, column 1, flagged as a popup trigger, opens the
			// row's context menu.
			java.awt.Rectangle row = pages.getCellRect(0, 1, true);
			pages.dispatchEvent(new java.awt.event.MouseEvent(pages, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 2, row.y + 2, 1, true));
		});
		// Polls until the popup's item can be found, then clicks it on the event thread.
		Gui.waitFor("the popup", () -> Gui.menuItem(null, "Show the element's history") != null);
		Gui.onEdt(() -> Gui.menuItem(null, "Show the element's history").doClick());

		// The history table is picked out by its Operation column; at first it holds one row, the
		// page's creation.
		JTable history = Gui.waitForComponent(JTable.class, t -> t.isShowing() && t.getRowCount() == 1 && "Operation".equals(t.getColumnName(1)));
		Gui.onEdt(() -> {
			assertEquals("created", history.getValueAt(0, 1));
			assertEquals(page, history.getValueAt(0, 2));
		});
		// Clicking Element, then Designer, and picking the first designer in the list is expected
		// to give more than 2 rows, more than the page's own single row.
		Gui.onEdt(() -> Gui.find(MainFrame.getFrame(session), JCheckBox.class, b -> "Element".equals(b.getText())).doClick());
		Gui.onEdt(() -> Gui.find(MainFrame.getFrame(session), JCheckBox.class, b -> "Designer".equals(b.getText())).doClick());
		Gui.onEdt(() -> Gui.find(MainFrame.getFrame(session), JList.class, l -> l.isShowing()).setSelectedIndex(0));
		Gui.waitFor("the designer's rows", () -> history.getRowCount() > 2);
		// The From field is looked up inside the parent of the label reading From; with a date of
		// 2999-01-01, no row may be left.
		Gui.onEdt(() -> Gui.find(MainFrame.getFrame(session), JCheckBox.class, b -> "Date".equals(b.getText())).doClick());
		Gui.onEdt(() -> ((JTextField) Gui.field(Gui.find(MainFrame.getFrame(session), JLabel.class, l -> "From".equals(l.getText())).getParent(), "From")).setText("2999-01-01"));
		Gui.waitFor("no rows after 2999", () -> history.getRowCount() == 0);
	}

	@Test
	public void taskIsCreatedEditedWatchedStoppedAndDeleted() throws Exception {
		OmeaObjectId folder = Gui.create(session, session.palio().types.new CreateTypeAction(MainFrame.getFrame(session)), null, "Create a folder", "jobs", "Jobs");
		OmeaObjectId object = Gui.create(session, session.palio().objects.new CreateObjectAction(MainFrame.getFrame(session)), folder, "Create an object", "nightly", "Nightly");
		OmeaObjectId weekly = Gui.create(session, session.palio().objects.new CreateObjectAction(MainFrame.getFrame(session)), folder, "Create an object", "weekly", "Weekly");
		tab("Tasks");
		// The Tasks tab starts with one group in the list, and it is selected so the first task
		// goes there.
		JList<?> groups = Gui.waitForComponent(JList.class, l -> l.isShowing() && l.getModel().getSize() == 1);
		Gui.onEdt(() -> groups.setSelectedIndex(0));
		Gui.later(Gui.actionButton("Create a task")::doClick);
		StandardFormFrame plain = Gui.formDialog("Create a task");
		Gui.onEdt(() -> {
			plain.getForm().setField("name", "weekly");
			plain.getForm().setField("object", weekly);
		});
		Gui.click(plain, "OK");
		JTable tasks = Gui.waitForComponent(JTable.class, t -> t.isShowing() && t.getRowCount() == 1);
		// Column 1 of the task table cannot be edited in place.
		Gui.onEdt(() -> assertFalse(tasks.isCellEditable(0, 1)));

		// A new group named batch makes two entries; selecting it shows an empty task table.
		Gui.later(Gui.actionButton("Create a task group")::doClick);
		StandardFormFrame group = Gui.formDialog("Create a task group");
		Gui.onEdt(() -> group.getForm().setField("name", "batch"));
		Gui.click(group, "OK");
		Gui.waitFor("the group", () -> groups.getModel().getSize() == 2);
		Gui.onEdt(() -> groups.setSelectedIndex(1));
		Gui.waitFor("no task in the group", () -> tasks.getRowCount() == 0);

		Gui.later(Gui.actionButton("Create a task")::doClick);
		StandardFormFrame task = Gui.formDialog("Create a task");
		// OK with no name gives the error dialog, and the form stays open.
		Gui.click(task, "OK");
		Gui.click(Gui.dialog("Name must be given"), "OK");
		Gui.onEdt(() -> {
			task.getForm().setField("name", "nightly");
			task.getForm().setField("object", object);
			task.getForm().setField("active", Boolean.TRUE);
			// The period amount 120 is entered with the form's default period type; active is set,
			// and the task is later seen running in the State dialog.
			task.getForm().setField("period.amount", new BigInteger("120"));
		});
		Gui.click(task, "OK");
		Gui.waitFor("the task", () -> tasks.getRowCount() == 1);
		Gui.onEdt(() -> tasks.setRowSelectionInterval(0, 0));

		Gui.later(Gui.actionButton("Edit the task")::doClick);
		StandardFormFrame edit = Gui.formDialog("Edit the task");
		Gui.onEdt(() -> {
			// The edit form is expected to show the period as 2 minutes and the priority choice as
			// default; the edit is then cancelled.
			assertEquals(new BigInteger("2"), edit.getForm().getField("period.amount"));
			assertEquals("minutes", String.valueOf(edit.getForm().getField("period.type")));
			assertEquals("default", String.valueOf(edit.getForm().getField("priority.choice")));
		});
		Gui.click(edit, "Cancel");

		Gui.later(Gui.actionButton("State")::doClick);
		JDialog state = Gui.dialog("State of the task");
		// A running task shows TIMED_WAITING in its state dialog.
		Gui.onEdt(() -> assertNotNull(Gui.find(state, JLabel.class, l -> l.getText().contains("TIMED_WAITING"))));
		Gui.click(state, "Close");
		Gui.later(Gui.actionButton("Stop")::doClick);
		Gui.waitFor("the task stopped", () -> {
			try {
				// Polls the palio.scheduler call service directly with GET_STATE and the object's
				// key. A null answer means the task has stopped, and a failing call counts as not
				// yet.
				return torn.omea.net.CallCases.query(session.getConnection(), "palio.scheduler", new Object[] { "GET_STATE", object.getKey() }).call() == null;
			} catch (Exception e) {
				return false;
			}
		});
		Gui.later(Gui.actionButton("State")::doClick);
		// With the task stopped, State gives a message instead of the state dialog.
		Gui.click(Gui.dialog("The task is not running now"), "OK");

		// Back in the first group, only the weekly task is listed.
		Gui.onEdt(() -> groups.setSelectedIndex(0));
		Gui.waitFor("only the task of no group", () -> tasks.getRowCount() == 1);
		// Showing the usage of nightly must switch to batch, at index 1, and select the task's row
		// there.
		showUsage(object);
		Gui.waitFor("the task shown in its group", () -> tasks.isShowing() && groups.getSelectedIndex() == 1 && tasks.getSelectedRow() == 0);
		Gui.later(Gui.actionButton("Delete the task")::doClick);
		Gui.click(Gui.dialog("Delete 1 item"), "Yes");
		Gui.waitFor("no task", () -> tasks.getRowCount() == 0);
		// After the deletion, the usage of weekly leads to the first group.
		showUsage(weekly);
		Gui.waitFor("the task shown in the default group", () -> tasks.isShowing() && groups.getSelectedIndex() == 0 && tasks.getSelectedRow() == 0);
	}

	/** Double-clicks the one task that the object's Used by tab lists. */
	private static void showUsage(OmeaObjectId object) throws Exception {
		Gui.onEdt(() -> ((solvitix.modules.ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER")).showItem(object));
		JList<?> usages = Gui.waitForComponent(JList.class, l -> l.isShowing() && l.getModel().getSize() == 1);
		Gui.onEdt(() -> {
			usages.setSelectedIndex(0);
			// A MOUSE_CLICKED event with a click count of 2 at 5,5 acts as the double-click; the
			// selection is set first, so it applies to index 0.
			usages.dispatchEvent(new java.awt.event.MouseEvent(usages, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
	}

	@Test
	public void globalIsAddedEditedAndDeleted() throws Exception {
		tab("Global parameters");
		addGlobal("site.title", "Shop");
		// The global's id is taken from its pool by its name, site.title, as key.
		OmeaObjectId global = session.palio().globals.pool().getObjectId("site.title");
		Gui.waitFor("the global", () -> "Shop".equals(attribute(global, "value")));
		JTable globals = Gui.waitForComponent(JTable.class, t -> t.isShowing() && t.getRowCount() == 1);
		Gui.onEdt(() -> globals.setRowSelectionInterval(0, 0));

		Gui.later(Gui.actionButton("Edit the global parameter")::doClick);
		StandardFormFrame edit = Gui.formDialog("Edit the global parameter");
		Gui.onEdt(() -> edit.getForm().setField("value", "Shop 2"));
		Gui.click(edit, "OK");
		Gui.waitFor("the new value", () -> "Shop 2".equals(attribute(global, "value")));
		// A second add with the same name gives an error dialog. The add form stays open and must
		// be cancelled, and the stored value stays Shop 2.
		StandardFormFrame again = addGlobal("site.title", "Other");
		Gui.click(Gui.dialog("There is a globals site.title already"), "OK");
		assertTrue(again.isShowing());
		Gui.click(again, "Cancel");
		assertEquals("Shop 2", attribute(global, "value"));

		// Deletes the selected row after the Delete 1 item confirmation.
		Gui.later(Gui.actionButton("Delete the global parameter")::doClick);
		Gui.click(Gui.dialog("Delete 1 item"), "Yes");
		Gui.waitFor("no global", () -> globals.getRowCount() == 0);
	}

	/** Fills the form of a new global parameter and clicks OK; gives the form. */
	private static StandardFormFrame addGlobal(String name, String value) throws Exception {
		Gui.later(Gui.actionButton("Add a global parameter")::doClick);
		StandardFormFrame add = Gui.formDialog("Add a global parameter");
		Gui.onEdt(() -> {
			add.getForm().setField("name", name);
			add.getForm().setField("value", value);
		});
		Gui.click(add, "OK");
		// The form is returned even if it is still open, so a caller can check it after a refused
		// OK.
		return add;
	}

	/** The history row of the element's creation. */
	private static OmeaObjectId historyRow(OmeaObjectId element) throws Exception {
		// Selects history rows whose objectPool equals the element's pool id and whose objectID
		// equals its key as a string. The first row is taken, so the element must have at least
		// one.
		QueryResult rows = session.palio().context().select(Queries.and(
			Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.designerHistory(), "objectPool"), OmeaFunctions.fixed(element.getPool().getId())),
			Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.designerHistory(), "objectID"), OmeaFunctions.fixed(String.valueOf(element.getKey())))));
		return rows.next().getId();
	}

	/**
	 * Any failure of the read becomes an AssertionError, so it fails the test instead of reading
	 * as null.
	 */
	private static Object attribute(OmeaObjectId id, String name) {
		try {
			return session.palio().context().get(id).getAttribute(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
