package solvitix;

import javax.swing.SwingUtilities;

import solvitix.main.MainFrame;
import solvitix.prefs.TimeoutsManager;
import solvitix.project.Session;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;

import palio.application.config.CommonPreferences;
import palio.application.gui.StandardFormFrame;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.application.util.Messages;

import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.errors.OmeaException;

/**
 * The designer application: its preferences, its start window and its sessions.
 */
public class Application {

	//===============================================================================================

	/**
	 * Registers the pages of the preferences dialog: connection timeouts and short codes.
	 */
	public static void init () {
		CommonPreferences.addConfigurationEditor(TimeoutsManager.getInstance().createConfigurationEditor());
		CommonPreferences.addConfigurationEditor(DisplayShortCodeConfiguration.createConfigurationEditor());
	}

	/**
	 * Shows the start window.
	 */
	public static void start () {
		SwingUtilities.invokeLater(MainFrame::showStartWindow);
	}

	//===============================================================================================

	/**
	 * Asks the login and password for the session that the source names, logs on
	 * and opens the session's window.
	 *
	 * @param source where and as whom to log on; its password may be null.
	 */
	public static void startLogon (final SessionSource source) {
		SwingUtilities.invokeLater(() -> new LogonFrame(source).setVisible(true));
	}

	/**
	 * Logs on to an instance of a server.
	 */
	public static void openSession (String host, int port, String instanceName) {
		startLogon(new DefaultSessionSource(null, null, host, port, instanceName));
	}

	//===============================================================================================

	/**
	 * The logon dialog; a refused logon is shown and the dialog stays open.
	 */
	private static class LogonFrame extends StandardFormFrame {

		private final SessionSource source;

		LogonFrame (SessionSource source) {
			super(Language.getText("logon.title", source.getHost() + ":" + source.getPort() + "/" + source.getInstance()), 75);
			this.source = source;
			setModal(true);
			setupFrame();
			pack();
			setLocationRelativeTo(MainFrame.getTopmostFrame());
		}

		protected Form createForm () {
			StandardForm form = new StandardForm();
			form.addStringField("login", Language.getText("logon.login"), 0);
			form.addStringField("password", Language.getText("logon.password"), StandardForm.PASSWORD);
			form.addFieldValidator("login", FieldValidators.notNull());
			form.setField("login", source.getLogin());
			form.setField("password", source.getPassword());
			return form;
		}

		protected boolean performAction () {
			Form form = getForm();
			String password = (String) form.getField("password");
			try {
				Session session = new Session(source, (String) form.getField("login"), password == null ? "" : password);
				MainFrame.openSession(session);
				return true;
			} catch (OmeaException e) {
				Messages.showErrorMessage(e);
				return false;
			}
		}
	}
}
