// Stand-in for the torn framework: tells its listeners of the object changes it is told.
package torn.omea.gui.models;

import torn.omea.gui.ObjectSpace;

public class ObjectChangesSupport<T> extends ModelSupport<T> {

	public ObjectChangesSupport(ObjectSpace space) {
	}

	public void objectChanged(T object) {
		fireObjectChanged(object);
	}

	public void allObjectsChanged() {
		fireAllObjectsChanged();
	}
}
