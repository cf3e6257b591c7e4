package solvitix;

import java.io.File;
import java.util.logging.Level;

import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.LocaleSelection;

import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * This is the main class of the designer.
 * It contains Java's main entry method, parses designer's
 * command line parameters and starts the designer.
 */
public class Main {

	//===============================================================================================

	/**
	 * This is the main method of the designer application.
	 * It turns 'name=value' command line arguments into system properties,
	 * runs the designer GUI and logs on to the 'target' session if one is given.
	 *
	 * @param args command line arguments.
	 */
	public static void main (String [] args) {

		Home.setApplicationTitle("jPALIO Designer");
		File home = new File(System.getProperty("user.home"), ".torn/solvitix");
		Home.setHomeDirectory(home);
		ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));
		// Runs before the checks below, so 'disable-security-manager' and 'target' can be given on
		// the command line.
		extractProperties(args);

		// Only the exact value 'yes' clears the security manager.
		if ("yes".equals(System.getProperty("disable-security-manager")))
			System.setSecurityManager(null);

		LocaleSelection.selectLocaleAtStartup();
		DesignerLogger.initialize();

		Application.init();
		Application.start();
		startDefaultSession();
	}

	//===============================================================================================

	private static void startDefaultSession () {
		String session = System.getProperty("target");
		if (JavaUtils.isEmpty(session))
			return;
		// Splits on '@', ':' and '/'. With no ':', the first '/' gets one, so 'a@b/c' gives {a, b,
		// "", c} and 'a@b:6000/c' gives {a, b, 6000, c}. Fewer than four fields throws an index
		// exception.
		String[] params = (session.contains(":") ? session : session.replaceFirst("/", ":/")).split("@|:|/");
		// An empty port field falls back to 5465. A non-numeric one throws NumberFormatException.
		int port = params[2] != null && params[2].length()!=0 ? Integer.parseInt(params[2]) : 5465;
		Application.startLogon(new DefaultSessionSource(params[0], null, params[1], port, params[3]));
	}
	//===============================================================================================

	private static void extractProperties (String[] args) {
		for (String arg : args) {
			int equals = arg.indexOf('=');
			// Skips arguments with no '=' (-1) or an empty name (0). Only the first '=' splits, so
			// 'a=b=c' sets a to 'b=c'. A later duplicate name overwrites an earlier one.
			if (equals <= 0) {
				DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", arg);
				continue;
			}
			System.setProperty(arg.substring(0, equals), arg.substring(equals + 1, arg.length()));
		}
	}

}
