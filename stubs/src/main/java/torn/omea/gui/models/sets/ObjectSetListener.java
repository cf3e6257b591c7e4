// Stand-in for the torn framework: told when a set's content changes.
package torn.omea.gui.models.sets;

public interface ObjectSetListener<T> {

	void contentChanged();

	void objectInserted(T object);

	void objectRemoved(T object);
}
