// Stand-in for the torn framework: a Swing table model over a list of objects and its columns; sortable
// ones sort their rows by the column the user clicks.
package torn.omea.gui.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import torn.omea.gui.models.DefaultColumns;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class TableAdapter extends AbstractTableModel {

	private final ObjectListModel list;
	private final ObjectColumnModel columns;
	private final boolean sortable;

	TableAdapter(ObjectListModel list, ObjectColumnModel columns, boolean sortable) {
		this.list = list;
		this.columns = columns;
		this.sortable = sortable;
		list.addObjectListListener(this::fireTableDataChanged);
		columns.addObjectChangesListener(ObjectChangesListener.onAnyChange(this::fireTableDataChanged));
	}

	public ObjectColumnModel getColumns() {
		return columns;
	}

	public ObjectListModel getList() {
		return list;
	}

	public boolean isSortable() {
		return sortable;
	}

	public int getRowCount() {
		return list.getObjectCount();
	}

	public int getColumnCount() {
		return columns.getColumnCount();
	}

	public String getColumnName(int column) {
		return columns.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return columns.getColumnClass(column);
	}

	/** Cells of columns whose function is editable can be edited. */
	public boolean isCellEditable(int row, int column) {
		return columns instanceof DefaultColumns && ((DefaultColumns) columns).getFunction(column).isEditable();
	}

	public void setValueAt(Object value, int row, int column) {
		((DefaultColumns) columns).getFunction(column).updateResult(list.getObject(row), value);
		fireTableCellUpdated(row, column);
	}

	/** The object of a row. */
	public Object getObject(int row) {
		return list.getObject(row);
	}

	public Object getValueAt(int row, int column) {
		try {
			return columns.getValue(list.getObject(row), column);
		} catch (ResultUnavailableException e) {
			return null;
		}
	}

	/** The rows' objects in the list's order. */
	public List<Object> getObjects() {
		List<Object> objects = new ArrayList<Object>();
		for (int i = 0; i < list.getObjectCount(); i++)
			objects.add(list.getObject(i));
		return objects;
	}
}
