// Stand-in for the palio application framework: the open sessions and the one the user works in.
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkspaceManager {

	private static final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<WorkspaceListener>();
	private static final List<CommonSession> sessions = new CopyOnWriteArrayList<CommonSession>();
	private static CommonSession active;

	public static void addWorkspaceListener(WorkspaceListener listener) {
		listeners.add(listener);
	}

	public static void removeWorkspaceListener(WorkspaceListener listener) {
		listeners.remove(listener);
	}

	public static void addSession(CommonSession session) {
		sessions.add(session);
		for (WorkspaceListener listener : listeners)
			listener.sessionAdded(session);
	}

	public static void removeSession(CommonSession session) {
		if (!sessions.remove(session))
			return;
		if (active == session)
			setActiveSession(null);
		for (WorkspaceListener listener : listeners)
			listener.sessionRemoved(session);
	}

	public static CommonSession getActiveSession() {
		return active;
	}

	public static void setActiveSession(CommonSession session) {
		CommonSession old = active;
		if (old == session)
			return;
		active = session;
		for (WorkspaceListener listener : listeners)
			listener.activeSessionChanged(old, session);
	}
}
