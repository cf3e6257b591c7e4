// Stand-in for the palio application framework: a session of the application with a server.
package palio.application.session;

public abstract class CommonSession {

	private final SessionSource source;

	protected CommonSession(SessionSource source) {
		this.source = source;
	}

	public SessionSource getSource() {
		return source;
	}

	public String toString() {
		return source.getName();
	}
}
