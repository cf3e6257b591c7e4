/*
 * Drives the page manager's Swing screens end to end against a server started for the test class.
 * One designer session logs on once and makes a top folder. Each test builds its own subfolder
 * under it with a distinct code, so its pages, objects and privileges sit apart from the other
 * tests'. Clicks that open dialogs are queued with Gui.later, and the next Gui.dialog or
 * Gui.formDialog call picks the window up by title. Reads and writes on components go through
 * Gui.onEdt, and results are checked both in the widgets and in objects read back from the
 * session's context.
 */
package solvitix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;
import solvitix.types.palio.Objects;
import solvitix.types.palio.Privs;
import solvitix.types.palio.Types;

import palio.application.gui.StandardFormFrame;
import palio.server.Servers;
import palio.server.StandInServer;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;

public class PageManagerTest {

	private static StandInServer server;
	private static Session session;
	private static Component window;
	/**
	 * The folder with code a, parent of every folder the tests create; its code opens each page
	 * code, as in a.b.home.
	 */
	private static OmeaObjectId top;

	/**
	 * Runs once for the class, so all tests share this session, its main frame and the top folder;
	 * Gui.newHome runs before the server starts.
	 */
	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		window = MainFrame.getFrame(session).getContentPane();
		top = create(session.palio().types.new CreateTypeAction(window), null, "Create a folder", "a", "A");
	}

	/**
	 * Passes the shared session to Gui.create together with the action, parent folder, expected
	 * form title, code and name, and hands back the id it returns.
	 */
	private static OmeaObjectId create(javax.swing.Action action, OmeaObjectId parent, String title, String code, String name) throws Exception {
		return Gui.create(session, action, parent, title, code, name);
	}

	@Test
	public void pageIsCreatedInAFolderEditedAndGivenPrivileges() throws Exception {
		// Folder b under a, so pages made here get codes starting with a.b.
		OmeaObjectId folder = create(session.palio().types.new CreateTypeAction(window), top, "Create a folder", "b", "B");
		OmeaObjectId body = create(session.palio().objects.new CreateObjectAction(window), folder, "Create an object", "home", "Home body");
		// Two privileges on the folder; both are later offered for the page, and one of them is
		// taken away again.
		create(session.palio().privs.new CreatePrivAction(window), folder, "Add a privilege", "read", "Read");
		create(session.palio().privs.new CreatePrivAction(window), folder, "Add a privilege", "write", "Write");
		// A second session of the same user, used at the end to check that changes made in the
		// first one reach another client.
		Session other = Gui.logon(server, "designer", "designer");
		Gui.onEdt(() -> ModuleManager.openModule(session, "PAGE_MANAGER"));
		// The tree that is showing is taken as the folder tree of the module just opened.
		JTree folders = Gui.find(MainFrame.getFrame(session), JTree.class, t -> t.isShowing());
		Gui.select(folders, folder);

		// The click is queued with Gui.later so this thread can go on to wait for the form by its
		// title.
		Gui.later(Gui.actionButton("Create a page")::doClick);
		StandardFormFrame form = Gui.formDialog("Create a page");
		// The code field is prefilled with the folder's full code and a dot: a and b give a.b.
		Gui.onEdt(() -> assertEquals("a.b.", form.getForm().getField("code")));
		// OK with no name brings up the error dialog, and the form stays open for the fields set
		// next.
		Gui.click(form, "OK");
		Gui.click(Gui.dialog("Name must be given"), "OK");
		Gui.onEdt(() -> {
			form.getForm().setField("code", "a.b.home");
			form.getForm().setField("name", "Home");
			form.getForm().setField("body", body);
		});
		Gui.click(form, "OK");
		// Waits until a table in the main frame shows exactly one row, the new page.
		Gui.waitFor("the page in the table", () -> Gui.find(MainFrame.getFrame(session), JTable.class, t -> t.getRowCount() == 1) != null);
		// Reads the page back by name and checks the stored values against the form; type holds
		// the folder the page was made in.
		OmeaObjectId page = Gui.lookup(session, "pages", "name", "Home");
		OmeaObject created = session.palio().context().get(page);
		assertEquals("a.b.home", created.getAttribute("code"));
		assertEquals(folder, created.getReference("type"));
		assertEquals(body, created.getReference("body"));

		Gui.onEdt(() -> {
			// The page details sit in a panel with a titled border; its Name field is changed here
			// and stored by Apply.
			JTextField name = (JTextField) Gui.field(Gui.find(MainFrame.getFrame(session), javax.swing.JPanel.class, p -> p.getBorder() instanceof javax.swing.border.TitledBorder), "Name");
			name.setText("Welcome");
		});
		Gui.click(MainFrame.getFrame(session), "Apply");

		JLabel title = Gui.find(MainFrame.getFrame(session), JLabel.class, l -> "Privileges of the page".equals(l.getText()));
		// The privileges table is searched for inside the panel two levels above the label.
		JTable privileges = Gui.find(SwingUtilities.getAncestorOfClass(JPanel.class, SwingUtilities.getAncestorOfClass(JPanel.class, title)), JTable.class, t -> true);
		// Each pass opens the list of folder privileges not yet on the page and picks its first
		// item. With read and write on the folder, left is 2 on the first pass and 1 on the
		// second, and the table grows to added rows.
		for (int added = 1; added <= 2; added++) {
			final int left = 3 - added;
			Gui.later(Gui.actionButton("Add a privilege")::doClick);
			JList<?> unrelated = (JList<?>) Gui.waitForComponent(JList.class, l -> l.isShowing() && l.getModel().getSize() == left);
			Gui.onEdt(() -> {
				unrelated.setSelectedIndex(0);
				// A release event at 2,2 with a click count of 1, sent after the selection is set,
				// so the list acts on the item at index 0.
				unrelated.dispatchEvent(new MouseEvent(unrelated, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
			});
			final int rows = added;
			Gui.waitFor(added + " privileges", () -> privileges.getRowCount() == rows);
		}
		// Taking the first row away leaves one of the two privileges.
		Gui.onEdt(() -> privileges.setRowSelectionInterval(0, 0));
		Gui.later(Gui.actionButton("Take the privilege away")::doClick);
		Gui.waitFor("one privilege left", () -> privileges.getRowCount() == 1);
		// Counted through the other session, so the removal must have reached the server.
		assertEquals(1, Gui.count(other, "pages privs"));
		// Polls through the second session until the renamed page reads Welcome; a read that
		// throws counts as not yet, so polling goes on.
		Gui.waitFor("the other designer sees the new name", () -> {
			try {
				return "Welcome".equals(other.palio().context().get(page).getAttribute("name"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void choiceButtonChoosesAnObjectByFolder() throws Exception {
		// Folder c keeps this test's objects apart from the first test's.
		OmeaObjectId folder = create(session.palio().types.new CreateTypeAction(window), top, "Create a folder", "c", "C");
		OmeaObjectId object = create(session.palio().objects.new CreateObjectAction(window), folder, "Create an object", "chosen", "Chosen body");
		javax.swing.Action createPage = session.palio().pages.new CreatePageAction(window);
		// setParent is reached by reflection, so the action's class must have it as a public
		// method taking an OmeaObjectId; folder becomes the parent of the new page.
		createPage.getClass().getMethod("setParent", OmeaObjectId.class).invoke(createPage, folder);
		// The action runs later on the event thread with a null event; the form is then picked up
		// by its title.
		Gui.later(() -> createPage.actionPerformed(null));
		StandardFormFrame form = Gui.formDialog("Create a page");
		// The ... button that Gui.find returns opens the object chooser; the dialog title below
		// confirms which chooser opened.
		Gui.later(Gui.find(form, javax.swing.JButton.class, b -> "...".equals(b.getText()))::doClick);

		JDialog choice = Gui.dialog("Choose an object");
		// OK with nothing chosen gives the error dialog and leaves the chooser open.
		Gui.click(choice, "OK");
		Gui.click(Gui.dialog("Choose an item first"), "OK");
		// Selecting the folder fills the object list, hence the wait for a non-empty model.
		Gui.select(Gui.find(choice, JTree.class, t -> true), folder);
		JList<?> objects = Gui.find(choice, JList.class, l -> true);
		Gui.waitFor("the folder's objects", () -> objects.getModel().getSize() > 0);
		Gui.onEdt(() -> {
			// Items are matched to the object id by equality; if several matched, the last one
			// would end up selected.
			for (int i = 0; i < objects.getModel().getSize(); i++)
				if (object.equals(objects.getModel().getElementAt(i)))
					objects.setSelectedIndex(i);
		});
		Gui.click(choice, "OK");

		Gui.waitFor("the body chosen", () -> object.equals(form.getForm().getField("body")));
		java.util.List<javax.swing.JButton> buttons = new java.util.ArrayList<javax.swing.JButton>();
		// ArrayList.add returns true, so the predicate never matches and the search goes on. Each
		// ... button it visits is collected in order, and buttons.get(2) is the third one, the
		// mime type chooser.
		Gui.find(form, javax.swing.JButton.class, b -> "...".equals(b.getText()) && !buttons.add(b));
		Gui.later(buttons.get(2)::doClick);
		JDialog mimeTypes = Gui.dialog("Choose a mime type");
		JTable table = Gui.find(mimeTypes, JTable.class, t -> true);
		// The mime type table is expected to fill to six rows.
		Gui.waitFor("the mime types", () -> table.getRowCount() == 6);
		Gui.onEdt(() -> table.setRowSelectionInterval(0, 0));
		Gui.click(mimeTypes, "OK");
		Gui.waitFor("a mime type chosen", () -> form.getForm().getField("mimeType") != null);
		// The form is cancelled, so no page is stored by this test.
		Gui.click(form, "Cancel");
	}

	@Test
	public void shortCodeOptionShortensCodesInTheTree() throws Exception {
		// Folder d holds the page made directly in the context below.
		OmeaObjectId folder = create(session.palio().types.new CreateTypeAction(window), top, "Create a folder", "d", "D");
		palio.application.util.BOLikeContext context = session.palio().sharedLocalContext();
		// The page is made in the shared local context rather than through the GUI: a new
		// transitory object of the pages pool is made permanent, given its code and folder, and
		// committed.
		OmeaObject page = context.newTransitoryObject(Queries.all(session.palio().pages.pool()));
		page.makePermanent();
		page.setAttribute("code", "a.d.short");
		page.setReference("type", folder);
		context.commitChanges();
		// Built with true, the function gives the code without the folder prefix: a.d.short
		// becomes short.
		torn.omea.gui.models.ObjectFunctionModel<OmeaObjectId, String> code =
			solvitix.types.util.DisplayShortCodeConfiguration.codeFunction(session.palio().pages, true);
		assertEquals("short", code.getResult(page.getId()));

		solvitix.Application.init();
		Gui.later(() -> palio.application.config.CommonPreferences.showPreferences(null));
		Gui.dialog("Preferences");
		// The checkbox in the Preferences dialog changes the short-code option. The function built
		// above then yields the whole code a.d.short, so its result follows the preference at the
		// time of the call.
		Gui.later(Gui.waitForComponent(javax.swing.JCheckBox.class, b -> "Show short codes in the folder tree".equals(b.getText()))::doClick);
		// A read that throws counts as not yet, so polling goes on until the whole code comes
		// back.
		Gui.waitFor("the whole code", () -> {
			try {
				return "a.d.short".equals(code.getResult(page.getId()));
			} catch (Exception e) {
				return false;
			}
		});
	}
}
