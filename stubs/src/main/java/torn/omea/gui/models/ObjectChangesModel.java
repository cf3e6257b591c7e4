// Stand-in for the torn framework: a source of object changes.
package torn.omea.gui.models;

public interface ObjectChangesModel<T> {

	void addObjectChangesListener(ObjectChangesListener<? super T> listener);

	void removeObjectChangesListener(ObjectChangesListener<? super T> listener);
}
