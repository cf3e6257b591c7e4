// Stand-in for the torn framework: tells of a burst of changes under a node once, on the event thread.
package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LazyHierarchyChangeListener implements HierarchyChangeListener {

	private final ChangeListener listener;
	private boolean pending;

	public LazyHierarchyChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public synchronized void hierarchyChanged(PreferenceChangeEvent e) {
		if (pending)
			return;
		pending = true;
		SwingUtilities.invokeLater(() -> {
			synchronized (this) {
				pending = false;
			}
			listener.stateChanged(new ChangeEvent(this));
		});
	}
}
