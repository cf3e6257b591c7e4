/*
 * Walks one designer account through the designer users module on a freshly started server. A
 * blank first name is refused, a login is proposed from the name and then overridden, the account
 * is given the designer role, access to two folders is given and partly taken back, and its
 * password is changed. The last checks log on with the new password, reject the old one and refuse
 * a second designer with the same login.
 */
package solvitix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import palio.application.gui.StandardFormFrame;
import palio.application.session.DefaultSessionSource;
import palio.server.Servers;
import palio.server.StandInServer;

import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class DesignerUsersManagerTest {

	/**
	 * Opens the create form with a queued click, fills both name fields by their labels and both
	 * password fields by form field name, and returns the form unsubmitted so the caller decides
	 * between OK and Cancel.
	 */
	private static StandardFormFrame createDesigner(String firstName, String lastName) throws Exception {
		Gui.later(Gui.actionButton("Create a designer")::doClick);
		StandardFormFrame form = Gui.formDialog("Create a designer");
		Gui.onEdt(() -> {
			((javax.swing.JTextField) Gui.field(form.getForm().getPane(), "First name")).setText(firstName);
			((javax.swing.JTextField) Gui.field(form.getForm().getPane(), "Last name")).setText(lastName);
			form.getForm().setField("password", "secret");
			form.getForm().setField("password_repeat", "secret");
		});
		return form;
	}

	@Test
	public void designerIsCreatedGivenRoleAndFoldersAndANewPassword() throws Exception {
		Gui.newHome();
		StandInServer server = Servers.start("portal");
		Session session = Gui.logon(server, "designer", "designer");
		Component window = MainFrame.getFrame(session).getContentPane();
		OmeaObjectId a = Gui.create(session, session.palio().types.new CreateTypeAction(window), null, "Create a folder", "a", "A");
		OmeaObjectId b = Gui.create(session, session.palio().types.new CreateTypeAction(window), null, "Create a folder", "b", "B");
		Gui.onEdt(() -> ModuleManager.openModule(session, "DS_USERS_MANAGER"));

		// An empty first name must be refused with a message dialog; the form stays open and is
		// then cancelled.
		StandardFormFrame empty = createDesigner("", "Kowalska");
		Gui.click(empty, "OK");
		Gui.click(Gui.dialog("First name must be given"), "OK");
		Gui.click(empty, "Cancel");

		StandardFormFrame form = createDesigner("Anna", "Kowalska");
		// The proposed login is the first initial followed by the last name: Anna Kowalska gives
		// "akowalska".
		Gui.onEdt(() -> assertEquals("akowalska", form.getForm().getField("login")));
		Gui.onEdt(() -> ((javax.swing.JTextField) Gui.field(form.getForm().getPane(), "Login")).setText("anna"));
		Gui.click(form, "OK");
		// Polls until the users table has the row "anna" selected, and only then looks the account
		// up by login; returning null keeps the wait going.
		OmeaObjectId anna = Gui.waitForValue("anna selected", () -> {
			JTable users = Gui.find(MainFrame.getFrame(session), JTable.class, t -> t.getSelectedRow() >= 0 && "anna".equals(t.getValueAt(t.getSelectedRow(), 0)));
			return users == null ? null : Gui.lookup(session, "designer-users", "login", "anna");
		});

		Gui.later(Gui.actionButton("Give a role")::doClick);
		StandardFormFrame role = Gui.formDialog("Give a role");
		Gui.onEdt(() -> role.getForm().setField("systemId", "designer"));
		Gui.click(role, "OK");

		JTree folders = Gui.find(MainFrame.getFrame(session), JTree.class, t -> t.isShowing() && t.getRowCount() == 2);
		// Each step is a folder, the button pressed on it and the count of folder-access records
		// expected afterwards: giving a makes 1, giving b makes 2, taking a away leaves 1.
		Object[][] steps = { { a, "Give access", 1 }, { b, "Give access", 2 }, { a, "Take access away", 1 } };
		for (Object[] step : steps) {
			Gui.select(folders, (OmeaObjectId) step[0]);
			Gui.later(Gui.actionButton((String) step[1])::doClick);
			Gui.waitFor(step[1] + " done", () -> Gui.count(session, "designer-users-types") == (Integer) step[2]);
		}

		Gui.later(Gui.actionButton("Change the password")::doClick);
		StandardFormFrame password = Gui.formDialog("Change the designer's password");
		Gui.onEdt(() -> {
			password.getForm().setField("password", "better");
			password.getForm().setField("password_repeat", "better");
		});
		Gui.click(password, "OK");
		Gui.waitFor("the password dialog closed", () -> !password.isShowing());

		assertTrue(Gui.logon(server, "anna", "better").hasRoles(false, "designer"));
		try {
			// A session opened directly with the old password must be refused with exactly this
			// message.
			new Session(new DefaultSessionSource("anna", null, "localhost", server.getPort(), "portal"), "anna", "secret");
			fail("the old password still works");
		} catch (OmeaException e) {
			assertEquals("Wrong login or password", e.getMessage());
		}

		StandardFormFrame twice = createDesigner("Anna", "Nowak");
		Gui.onEdt(() -> ((javax.swing.JTextField) Gui.field(twice.getForm().getPane(), "Login")).setText("anna"));
		Gui.click(twice, "OK");
		Gui.click(Gui.dialog("There is a designer anna already"), "OK");
	}
}
