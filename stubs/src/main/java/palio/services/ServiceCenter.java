// Stand-in for the jPALIO services: the requests of the palio.commons service.
package palio.services;

public class ServiceCenter {

	/** Asks the server's version, a String. */
	public static final String COMMONS_VERSION = "COMMONS_VERSION";

	/** Asks the names of the server's instances, a String[]. */
	public static final String COMMONS_INSTANCES = "COMMONS_INSTANCES";
}
