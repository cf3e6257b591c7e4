package solvitix.project;

import solvitix.prefs.TimeoutsManager;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;

/**
 * Connects to a server without logging on, for the services that any client may ask,
 * such as palio.commons.
 */
public class AnonymousConnector {

	//===============================================================================================

	/**
	 * Opens an anonymous connection, with the timeouts of the selected theme.
	 *
	 * @param host server's host.
	 * @param port server's port.
	 * @return the connection; the caller shuts it down.
	 */
	public static Client anonymousClient (String host, int port) throws OmeaException {
		return new Client(host, port, TimeoutsManager.getInstance(), null, null, null);
	}
}
