// Stand-in for the torn framework: a Swing list and combo model over an object list.
package torn.omea.gui.swing;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;

public class ListAdapter extends AbstractListModel<Object> implements ComboBoxModel<Object>, ObjectListListener {

	private final ObjectListModel<?> list;
	private int size;
	private Object selected;

	public ListAdapter(ObjectListModel<?> list) {
		this.list = list;
		this.size = list.getObjectCount();
		list.addObjectListListener(this);
	}

	public ObjectListModel<?> getObjectListModel() {
		return list;
	}

	public int getSize() {
		return size;
	}

	public Object getElementAt(int index) {
		return index < list.getObjectCount() ? list.getObject(index) : null;
	}

	public void listChanged() {
		int old = size;
		size = list.getObjectCount();
		if (old > size)
			fireIntervalRemoved(this, size, old - 1);
		if (size > 0)
			fireContentsChanged(this, 0, size - 1);
		if (size > old)
			fireIntervalAdded(this, old, size - 1);
	}

	public void setSelectedItem(Object item) {
		selected = item;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return selected;
	}
}
