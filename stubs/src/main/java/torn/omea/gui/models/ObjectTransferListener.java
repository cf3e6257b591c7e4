// Stand-in for the torn framework: told when a model's transfer state changes.
package torn.omea.gui.models;

public interface ObjectTransferListener {

	void transferStateChanged(ObjectTransferModel model);
}
