/*
 * Drives the preferences dialog to create a timeouts theme named fast, set its first numeric field
 * to 2500 and select it. It then checks that TimeoutsManager reports 2500 ms for authorization
 * while the default stays 30000 ms. It checks that configuration.xml in the test home, read into a
 * new Configuration, holds the selection and the value. Finally, a second theme with the same name
 * must be refused, leaving one entry in the list.
 */
package solvitix.prefs;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

import solvitix.Application;
import solvitix.Gui;

import palio.application.config.CommonPreferences;
import palio.application.config.Configuration;

import torn.gui.NumericField;

public class TimeoutsManagerTest {

	/**
	 * Clicks the button whose action is named Create a theme, then types the name into the first
	 * text field found in the dialog titled Name and confirms with OK; the predicate f -> true
	 * accepts any field.
	 */
	private static void createTheme(JDialog preferences, String name) throws Exception {
		AbstractButton create = Gui.find(preferences, AbstractButton.class,
			b -> b.getAction() != null && "Create a theme".equals(b.getAction().getValue(Action.NAME)));
		Gui.later(create::doClick);
		JDialog input = Gui.dialog("Name");
		Gui.onEdt(() -> Gui.find(input, JTextField.class, f -> true).setText(name));
		Gui.click(input, "OK");
	}

	@Test
	public void selectedThemeGivesTheTimeoutsAndSurvivesARestart() throws Exception {
		File home = Gui.newHome();
		Application.init();
		Gui.later(() -> CommonPreferences.showPreferences(null));
		Gui.onEdt(Gui.dialog("Selected theme")::dispose);
		Gui.later(() -> CommonPreferences.showPreferences(null));
		JDialog preferences = Gui.dialog("Selected theme");

		createTheme(preferences, "fast");
		Gui.waitFor("the new theme's fields", () -> Gui.find(preferences, NumericField.class, f -> f.isEnabled()) != null);
		Gui.onEdt(() -> {
			// The first numeric field is the one the authorization timeout is read from below, so
			// 2500 typed here must come back as 2500 ms.
			Gui.find(preferences, NumericField.class, f -> true).setText("2500");
			JComboBox<?> themes = Gui.find(preferences, JComboBox.class, c -> true);
			themes.setSelectedIndex(0);
		});

		assertEquals(2500, TimeoutsManager.getInstance().authorizationTimeout().getMillis());
		assertEquals(30000, TimeoutsManager.getInstance().defaultTimeout().getMillis());
		// A new Configuration over the same file sees only what was written to disk, as a later
		// run of the application would.
		Configuration restarted = new Configuration(new File(home, "configuration.xml"));
		assertEquals("fast", restarted.getString("connection.timeouts.selected", null));
		assertEquals("2500", restarted.getAnyElement("connection.timeouts.theme.authorizationTimeout").getText());

		createTheme(preferences, "fast");
		Gui.click(Gui.dialog("There is a theme named fast already"), "OK");
		Gui.onEdt(() -> assertEquals(1, Gui.find(preferences, javax.swing.JList.class, l -> true).getModel().getSize()));
	}
}
