// Stand-in for the torn framework: told when a set's content changes.
package torn.omea.gui.models.sets;

public interface ObjectSetListener {

	void contentChanged();

	void objectInserted(Object object);

	void objectRemoved(Object object);
}
