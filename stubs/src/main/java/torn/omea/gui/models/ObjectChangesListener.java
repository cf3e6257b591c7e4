// Stand-in for the torn framework: told when an object's data, or every object's, changes.
package torn.omea.gui.models;

public interface ObjectChangesListener<T> {

	void objectChanged(T object);

	void allObjectsChanged();
}
