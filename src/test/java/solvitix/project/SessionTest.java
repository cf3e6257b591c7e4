package solvitix.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Application;
import solvitix.Gui;

import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.Servers;
import palio.server.StandInServer;

public class SessionTest {

	private static StandInServer server;
	private static final List<CommonSession> sessions = new ArrayList<CommonSession>();

	@BeforeClass
	public static void startServer() throws Exception {
		Gui.newHome();
		server = Servers.start("portal");
		Servers.addDesigner(server, "portal", "reader", "secret");
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener() {
			public void sessionAdded(CommonSession session) {
				sessions.add(session);
			}
			public void sessionRemoved(CommonSession session) {
			}
			public void activeSessionChanged(CommonSession oldSession, CommonSession newSession) {
			}
		});
	}

	private static Session logon(String login, String password) throws Exception {
		Application.startLogon(new DefaultSessionSource(login, null, "localhost", server.getPort(), "portal"));
		Gui.logon(null, password);
		Gui.sessionWindow(login + "@localhost:" + server.getPort() + "/portal");
		return (Session) sessions.get(sessions.size() - 1);
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneOpensTheSessionWindow() throws Exception {
		Application.startLogon(new DefaultSessionSource("designer", null, "localhost", server.getPort(), "portal"));
		Gui.logon(null, "wrong");
		Gui.click(Gui.dialog("Wrong login or password"), "OK");
		Gui.logon(null, "designer");
		Gui.sessionWindow("designer@localhost:" + server.getPort() + "/portal");
		assertTrue(((Session) sessions.get(sessions.size() - 1)).hasRoles(false, "designer"));
	}

	@Test
	public void designerWithoutTheDesignerRoleGetsAReadOnlySession() throws Exception {
		assertFalse(logon("reader", "secret").hasRoles(false, "designer"));
	}
}
