// Stand-in for the torn framework: an ordered list of objects.
package torn.omea.gui.models.lists;

import torn.omea.gui.models.ObjectTransferModel;

public interface ObjectListModel<T> extends ObjectTransferModel {

	int getObjectCount();

	T getObject(int index);

	void addObjectListListener(ObjectListListener listener);

	void removeObjectListListener(ObjectListListener listener);
}
