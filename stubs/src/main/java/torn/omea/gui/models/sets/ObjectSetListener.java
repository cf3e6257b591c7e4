// Stand-in for the torn framework: told when a set's content changes; an inserted or removed
// object is a change of the content unless the listener says otherwise.
package torn.omea.gui.models.sets;

public interface ObjectSetListener<T> {

	void contentChanged();

	default void objectInserted(T object) {
		contentChanged();
	}

	default void objectRemoved(T object) {
		contentChanged();
	}
}
