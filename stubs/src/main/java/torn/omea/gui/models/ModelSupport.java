// Stand-in for the torn framework: the listener lists that models share; always ready.
package torn.omea.gui.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelSupport<T> implements ObjectChangesModel<T>, ObjectTransferModel {

	private final List<ObjectChangesListener<? super T>> changes = new CopyOnWriteArrayList<ObjectChangesListener<? super T>>();
	private final List<ObjectTransferListener> transfers = new CopyOnWriteArrayList<ObjectTransferListener>();

	public void addObjectChangesListener(ObjectChangesListener<? super T> listener) {
		changes.add(listener);
	}

	public void removeObjectChangesListener(ObjectChangesListener<? super T> listener) {
		changes.remove(listener);
	}

	public void fireObjectChanged(T object) {
		for (ObjectChangesListener<? super T> listener : changes)
			listener.objectChanged(object);
	}

	public void fireAllObjectsChanged() {
		for (ObjectChangesListener<? super T> listener : changes)
			listener.allObjectsChanged();
	}

	public ObjectTransferState getObjectTransferState() {
		return ObjectTransferState.READY;
	}

	public void addObjectTransferListener(ObjectTransferListener listener) {
		transfers.add(listener);
	}

	public void removeObjectTransferListener(ObjectTransferListener listener) {
		transfers.remove(listener);
	}

	public void fireTransferStateChanged() {
		for (ObjectTransferListener listener : transfers)
			listener.transferStateChanged(this);
	}
}
