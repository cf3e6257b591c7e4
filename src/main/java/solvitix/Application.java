package solvitix;

import javax.swing.SwingUtilities;

import solvitix.main.MainFrame;
import solvitix.prefs.TimeoutsManager;

import palio.application.config.CommonPreferences;
import palio.application.session.SessionSource;

/**
 * The designer application: its preferences, its start window and its sessions.
 */
public class Application {

	//===============================================================================================

	/**
	 * Registers the pages of the preferences dialog.
	 */
	public static void init () {
		CommonPreferences.addConfigurationEditor(TimeoutsManager.getInstance().createConfigurationEditor());
	}

	/**
	 * Shows the start window.
	 */
	public static void start () {
		SwingUtilities.invokeLater(MainFrame::showStartWindow);
	}

	//===============================================================================================

	/**
	 * Logs on to the session that the source names.
	 *
	 * @param source where and as whom to log on; its password may be null.
	 */
	public static void startLogon (SessionSource source) {
	}

	/**
	 * Logs on to an instance of a server.
	 */
	public static void openSession (String host, int port, String instanceName) {
	}
}
