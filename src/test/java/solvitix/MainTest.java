package solvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Assume;
import org.junit.Test;

import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.DesignerLogger;

import palio.server.Servers;
import palio.server.StandInServer;

public class MainTest {

	@Test
	public void argumentsBecomePropertiesAndTheStartWindowOpens() throws Exception {
		Gui.newHome();
		final List<LogRecord> records = new ArrayList<LogRecord>();
		// The handler is registered before main runs so that the startup warning is captured; this
		// logger's messages are text keys, so getMessage gives the key itself.
		DesignerLogger.getLogger("solvitix.Main").addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		});

		// The assertions below expect "foo=bar" to set the property foo and "bare", which has no
		// '=', to be logged exactly once as invalid-argument with itself as its parameter.
		Main.main(new String[] { "foo=bar", "bare" });

		assertEquals("bar", System.getProperty("foo"));
		assertEquals(1, records.size());
		assertEquals("invalid-argument", records.get(0).getMessage());
		assertEquals("bare", records.get(0).getParameters()[0]);
		Gui.waitFor("the start window", () -> MainFrame.getTopmostFrame() != null && MainFrame.getTopmostFrame().isShowing());
		assertNotNull(Gui.find(MainFrame.getTopmostFrame(), JLabel.class, l -> "Favourite sessions".equals(l.getText())));
		assertNotNull(Gui.find(MainFrame.getTopmostFrame(), JLabel.class, l -> "Servers".equals(l.getText())));

		JFrame start = MainFrame.getTopmostFrame();
		Session session = Gui.logon(Servers.start("portal"), "designer", "designer");
		Gui.later(Gui.menuItem(start.getJMenuBar(), "Exit")::doClick);
		// Exit must dispose of the start window and of every session window.
		Gui.waitFor("no window of the designer", () -> !start.isDisplayable() && MainFrame.getFrame(session) == null
			&& java.util.Arrays.stream(java.awt.Frame.getFrames()).noneMatch(f -> f instanceof MainFrame && f.isDisplayable()));
	}

	@Test
	public void targetWithoutAPortLogsOnAtTheDefaultPort() throws Exception {
		Gui.newHome();
		StandInServer server;
		try {
			// The port is fixed, so the test is skipped through Assume rather than failing when
			// another process holds it.
			server = new StandInServer(5465, "portal");
		} catch (java.net.BindException e) {
			Assume.assumeNoException("port 5465 is taken", e);
			return;
		}
		Main.main(new String[] { "target=designer@localhost:/portal" });
		Gui.logon(null, "designer");
		Gui.sessionWindow("designer@localhost:5465/portal");
		Main.main(new String[] { "target=designer@localhost/portal" });
		Gui.logon(null, "designer");
		// Two windows are expected because the second main call opens a second session beside the
		// first one.
		Gui.waitFor("a second session at the default port", () -> java.util.Arrays.stream(java.awt.Frame.getFrames())
			.filter(f -> f instanceof MainFrame && f.isShowing() && ((MainFrame) f).getTitle().startsWith("designer@localhost:5465/portal ")).count() == 2);
		server.close();
	}
}
