// Stand-in for the palio application framework: where and as whom a session logs on.
package palio.application.session;

public interface SessionSource {

	/** login@host:port/instance, as the favourites keep it. */
	String getName();

	String getLogin();

	String getPassword();

	String getHost();

	int getPort();

	String getInstance();
}
