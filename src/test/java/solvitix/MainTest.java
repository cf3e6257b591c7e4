package solvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JLabel;

import org.junit.Test;

import solvitix.main.MainFrame;
import solvitix.util.DesignerLogger;

public class MainTest {

	@Test
	public void argumentsBecomePropertiesAndTheStartWindowOpens() throws Exception {
		Gui.newHome();
		final List<LogRecord> records = new ArrayList<LogRecord>();
		DesignerLogger.getLogger("solvitix.Main").addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		});

		Main.main(new String[] { "foo=bar", "bare" });

		assertEquals("bar", System.getProperty("foo"));
		assertEquals(1, records.size());
		assertEquals("invalid-argument", records.get(0).getMessage());
		assertEquals("bare", records.get(0).getParameters()[0]);
		Gui.waitFor("the start window", () -> MainFrame.getTopmostFrame() != null && MainFrame.getTopmostFrame().isShowing());
		assertNotNull(Gui.find(MainFrame.getTopmostFrame(), JLabel.class, l -> "Favourite sessions".equals(l.getText())));
		assertNotNull(Gui.find(MainFrame.getTopmostFrame(), JLabel.class, l -> "Servers".equals(l.getText())));
	}
}
