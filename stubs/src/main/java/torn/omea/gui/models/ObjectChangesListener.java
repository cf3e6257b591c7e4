// Stand-in for the torn framework: told when an object's data, or every object's, changes.
package torn.omea.gui.models;

public interface ObjectChangesListener<T> {

	void objectChanged(T object);

	void allObjectsChanged();

	/** A listener that does the same on any change. */
	static <T> ObjectChangesListener<T> onAnyChange(final Runnable action) {
		return new ObjectChangesListener<T>() {
			public void objectChanged(T object) {
				action.run();
			}
			public void allObjectsChanged() {
				action.run();
			}
		};
	}
}
