// Stand-in for the torn framework: a model whose data may still be on its way.
package torn.omea.gui.models;

public interface ObjectTransferModel {

	ObjectTransferState getObjectTransferState();

	void addObjectTransferListener(ObjectTransferListener listener);

	void removeObjectTransferListener(ObjectTransferListener listener);

	/** Why the transfer failed, when it did. */
	default Throwable getTransferError() {
		return null;
	}
}
