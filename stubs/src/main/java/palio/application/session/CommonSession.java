// Stand-in for the palio application framework: a session of the application with a server, and its listeners.
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.net.Client;

public abstract class CommonSession {

	private final SessionSource source;
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

	protected CommonSession(SessionSource source) {
		this.source = source;
	}

	public SessionSource getSource() {
		return source;
	}

	/** The logged-on connection to the server. */
	public abstract Client getConnection();

	public void addSessionListener(SessionListener listener) {
		listeners.add(listener);
	}

	public void removeSessionListener(SessionListener listener) {
		listeners.remove(listener);
	}

	protected void fireSessionStarted() {
		for (SessionListener listener : listeners)
			listener.sessionStarted(this);
	}

	protected void fireSessionFinished() {
		for (SessionListener listener : listeners)
			listener.sessionFinished(this);
	}

	public String toString() {
		return source.getName();
	}
}
