// Stand-in for the torn framework: a set filled by hand, with the state of the transfer that fills it.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectTransferState;

public class StaticSetModel<T> extends AbstractSetModel<T> {

	private final List<T> objects = new ArrayList<T>();
	private ObjectTransferState state = ObjectTransferState.READY;
	private Throwable transferError;

	public StaticSetModel(ObjectSpace space) {
		this(space, Collections.<T>emptyList());
	}

	public StaticSetModel(ObjectSpace space, Collection<T> objects) {
		this.objects.addAll(objects);
	}

	protected synchronized Collection<T> compute() {
		return new ArrayList<T>(objects);
	}

	public void addObject(T object) {
		synchronized (this) {
			objects.add(object);
		}
		refresh();
	}

	public void removeObject(T object) {
		synchronized (this) {
			objects.remove(object);
		}
		refresh();
	}

	public void setEmptyContent() {
		synchronized (this) {
			objects.clear();
		}
		refresh();
	}

	public void resetAll() {
		setEmptyContent();
	}

	public ObjectTransferState getObjectTransferState() {
		return state;
	}

	public Throwable getTransferError() {
		return transferError;
	}

	/** The content is being filled: the set waits. */
	public void transferStarted() {
		transferError = null;
		setState(ObjectTransferState.WAITING);
	}

	public void transferCompleted() {
		setState(ObjectTransferState.READY);
	}

	public void transferError(Throwable error) {
		transferError = error;
	}

	public void transferFailed() {
		setState(ObjectTransferState.FAILED);
	}

	private void setState(ObjectTransferState state) {
		this.state = state;
		fireTransferStateChanged();
	}
}
