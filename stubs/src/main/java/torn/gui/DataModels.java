// Stand-in for the torn framework: Swing data models of arrays, collections and list models.
package torn.gui;

import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DataModels {

	public static ComboBoxModel<Object> createComboBoxModel(Object[] items) {
		return new DefaultComboBoxModel<Object>(items);
	}

	/** A combo model that follows the list model. */
	public static ComboBoxModel<Object> createComboBoxModel(final ListModel<?> list) {
		if (list instanceof ComboBoxModel)
			return (ComboBoxModel<Object>) list;
		final DefaultComboBoxModel<Object> combo = new DefaultComboBoxModel<Object>();
		final Runnable copy = () -> {
			Object selected = combo.getSelectedItem();
			combo.removeAllElements();
			for (int i = 0; i < list.getSize(); i++)
				combo.addElement(list.getElementAt(i));
			combo.setSelectedItem(selected);
		};
		copy.run();
		list.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				copy.run();
			}
			public void intervalRemoved(ListDataEvent e) {
				copy.run();
			}
			public void contentsChanged(ListDataEvent e) {
				copy.run();
			}
		});
		return combo;
	}

	public static ListModel<Object> createListModel(Object[] items) {
		DefaultListModel<Object> list = new DefaultListModel<Object>();
		for (Object item : items)
			list.addElement(item);
		return list;
	}

	public static ListModel<Object> createListModel(Collection<?> items) {
		return createListModel(items.toArray());
	}
}
