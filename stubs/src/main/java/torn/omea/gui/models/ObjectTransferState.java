// Stand-in for the torn framework: whether a model's data has arrived.
package torn.omea.gui.models;

public enum ObjectTransferState {
	READY, WAITING, FAILED
}
