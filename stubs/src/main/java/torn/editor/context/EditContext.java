// Stand-in for the torn framework: the items being edited and whether they are modified.
package torn.editor.context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class EditContext {

	private final List<ChangeListener> modificationListeners = new CopyOnWriteArrayList<ChangeListener>();

	public void addModificationStateListener(ChangeListener listener) {
		modificationListeners.add(listener);
	}

	public void removeModificationStateListener(ChangeListener listener) {
		modificationListeners.remove(listener);
	}

	/** Tells the listeners that an item became modified or unmodified. */
	protected void fireModificationStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : modificationListeners)
			listener.stateChanged(event);
	}
}
