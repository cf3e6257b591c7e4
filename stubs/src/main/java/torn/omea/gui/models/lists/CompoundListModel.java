// Stand-in for the torn framework: the objects of several lists, one list after the other.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.models.ObjectTransferState;

public class CompoundListModel<T> extends AbstractListModel<T> {

	private final ObjectListModel<T>[] lists;

	public CompoundListModel(ObjectListModel<T>[] lists) {
		this.lists = lists;
		for (ObjectListModel<T> list : lists) {
			list.addObjectListListener(this::refresh);
			list.addObjectTransferListener(model -> fireTransferStateChanged());
		}
	}

	protected List<T> compute() {
		List<T> objects = new ArrayList<T>();
		for (ObjectListModel<T> list : lists)
			for (int i = 0; i < list.getObjectCount(); i++)
				objects.add(list.getObject(i));
		return objects;
	}

	public ObjectTransferState getObjectTransferState() {
		for (ObjectListModel<T> list : lists)
			if (list.getObjectTransferState() != ObjectTransferState.READY)
				return list.getObjectTransferState();
		return ObjectTransferState.READY;
	}
}
