/*
 * Starts one server for the class with a fresh home and a designer account reader with password
 * secret. A wrong password is refused, designer / designer gets a session with the designer role,
 * and reader gets one without it.
 */
package solvitix.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Application;
import solvitix.Gui;

import palio.application.session.DefaultSessionSource;
import palio.server.Servers;
import palio.server.StandInServer;

public class SessionTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		Servers.addDesigner(server, "portal", "reader", "secret");
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneOpensTheSessionWindow() throws Exception {
		// The session source carries no password. The first attempt enters wrong, and after the
		// error the logon dialog is cancelled, before a fresh logon as designer / designer.
		Application.startLogon(new DefaultSessionSource("designer", null, "localhost", server.getPort(), "portal"));
		Gui.logon(null, "wrong");
		Gui.click(Gui.dialog("Wrong login or password"), "OK");
		Gui.click(Gui.dialog("Log on to"), "Cancel");
		assertTrue(Gui.logon(server, "designer", "designer").hasRoles(false, "designer"));
	}

	@Test
	public void designerWithoutTheDesignerRoleGetsAReadOnlySession() throws Exception {
		assertFalse(Gui.logon(server, "reader", "secret").hasRoles(false, "designer"));
	}
}
