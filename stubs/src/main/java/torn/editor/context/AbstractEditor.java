// Stand-in for the torn framework: an editor with its content change listeners.
package torn.editor.context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractEditor implements Editor {

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public void addContentChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeContentChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	protected void fireContentChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners)
			listener.stateChanged(event);
	}
}
