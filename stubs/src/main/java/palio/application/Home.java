// Stand-in for the palio application framework: the application's title, home directory and global configuration.
package palio.application;

import java.io.File;

import palio.application.config.Configuration;

public class Home {

	private static String title;
	private static File directory;
	private static Configuration configuration;

	public static void setApplicationTitle(String applicationTitle) {
		title = applicationTitle;
	}

	public static String getApplicationTitle() {
		return title;
	}

	public static synchronized void setHomeDirectory(File home) {
		directory = home;
		configuration = null;
	}

	public static synchronized File getHomeDirectory() {
		if (directory == null)
			directory = new File(System.getProperty("user.home"));
		directory.mkdirs();
		return directory;
	}

	/** The configuration kept in configuration.xml of the home directory. */
	public static synchronized Configuration getGlobalConfiguration() {
		if (configuration == null)
			configuration = new Configuration(new File(getHomeDirectory(), "configuration.xml"));
		return configuration;
	}
}
