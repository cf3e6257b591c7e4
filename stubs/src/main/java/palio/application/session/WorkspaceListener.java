// Stand-in for the palio application framework: told of the sessions the application holds.
package palio.application.session;

public interface WorkspaceListener {

	void sessionAdded(CommonSession session);

	void sessionRemoved(CommonSession session);

	void activeSessionChanged(CommonSession oldSession, CommonSession newSession);
}
