// Stand-in for the palio application framework: told of a session's connection and life.
package palio.application.session;

public interface SessionListener {

	void connectionEstablished(CommonSession session);

	void connectionLost(CommonSession session, Exception cause);

	void sessionStarted(CommonSession session);

	void sessionFinished(CommonSession session);
}
