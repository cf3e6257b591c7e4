// Stand-in for the torn framework: picks objects from the rows of a table.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.swing.TableAdapter;

public class TableSelector<T> extends AbstractSelector<T> {

	private final JTable table;

	public TableSelector(JTable table, Component pane, ObjectListModel<T> list, ObjectSetModel<T> items) {
		super(table, pane, items);
		this.table = table;
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				selectionChanged();
		});
		table.getModel().addTableModelListener(e -> contentChanging());
	}

	public JTable getControl() {
		return table;
	}

	public void setMultipleSelectionEnabled(boolean enabled) {
		table.setSelectionMode(enabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	private Object objectAt(int row) {
		return ((TableAdapter) table.getModel()).getObject(table.convertRowIndexToModel(row));
	}

	protected Object itemAt(Point point) {
		int row = table.rowAtPoint(point);
		return row < 0 ? null : objectAt(row);
	}

	protected List<Object> selectedInControl() {
		List<Object> selected = new ArrayList<Object>();
		for (int row : table.getSelectedRows())
			selected.add(objectAt(row));
		return selected;
	}

	protected boolean selectInControl(Object item) {
		if (item == null) {
			table.clearSelection();
			return true;
		}
		int row = ((TableAdapter) table.getModel()).getObjects().indexOf(item);
		if (row < 0)
			return false;
		row = table.convertRowIndexToView(row);
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
		return true;
	}
}
