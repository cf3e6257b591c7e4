// Stand-in for the torn framework: picks objects from a list.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.swing.ListAdapter;

public class ListSelector<T> extends AbstractSelector<T> {

	private final JList<Object> list;

	@SuppressWarnings("unchecked")
	public ListSelector(JList list, Component pane, ObjectListModel<T> model, ObjectSetModel<T> items) {
		super(list, pane, items);
		this.list = list;
		if (!(list.getModel() instanceof ListAdapter) || ((ListAdapter) list.getModel()).getObjectListModel() != model)
			list.setModel(new ListAdapter(model));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				selectionChanged();
		});
		list.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				contentChanging();
			}
			public void intervalRemoved(ListDataEvent e) {
				contentChanging();
			}
			public void contentsChanged(ListDataEvent e) {
				contentChanging();
			}
		});
	}

	public JList<Object> getControl() {
		return list;
	}

	public void setMultipleSelectionEnabled(boolean enabled) {
		list.setSelectionMode(enabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	protected Object itemAt(Point point) {
		int index = list.locationToIndex(point);
		return index >= 0 && list.getCellBounds(index, index).contains(point) ? list.getModel().getElementAt(index) : null;
	}

	protected List<Object> selectedInControl() {
		return new ArrayList<Object>(list.getSelectedValuesList());
	}

	/** Null selects the list's null row, or clears the selection when it shows none. */
	protected boolean selectInControl(Object item) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (java.util.Objects.equals(item, list.getModel().getElementAt(i))) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return true;
			}
		if (item == null)
			list.clearSelection();
		return item == null;
	}
}
