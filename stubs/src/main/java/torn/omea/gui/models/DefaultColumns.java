// Stand-in for the torn framework: columns made of functions, with their titles, classes, widths and renderers.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DefaultColumns<T> extends ModelSupport<T> implements ObjectColumnModel<T> {

	private static class Column {
		String title;
		ObjectFunctionModel function;
		Class<?> type;
		TableCellRenderer renderer;
		int[] widths;
	}

	private final List<Column> columns = new ArrayList<Column>();
	private final ObjectChangesListener<T> changes = new ObjectChangesListener<T>() {
		public void objectChanged(T object) {
			fireObjectChanged(object);
		}
		public void allObjectsChanged() {
			fireAllObjectsChanged();
		}
	};

	public void add(String title, int minWidth, int preferredWidth, int maxWidth, ObjectFunctionModel function, Class<?> type) {
		add(title, function, null, type).widths = new int[] { minWidth, preferredWidth, maxWidth };
	}

	public void add(String title, ObjectFunctionModel function, Class<?> type) {
		add(title, function, null, type);
	}

	public Column add(String title, ObjectFunctionModel function, TableCellRenderer renderer, Class<?> type) {
		Column column = new Column();
		column.title = title;
		column.function = function;
		column.type = type;
		column.renderer = renderer;
		column.widths = new int[] { -1, -1, -1 };
		columns.add(column);
		function.addObjectChangesListener(changes);
		return column;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return columns.get(column).title;
	}

	public Class<?> getColumnClass(int column) {
		return columns.get(column).type;
	}

	public Object getValue(T object, int column) throws ResultUnavailableException {
		return columns.get(column).function.getResult(object);
	}

	public ObjectFunctionModel getFunction(int column) {
		return columns.get(column).function;
	}

	public TableCellRenderer getRenderer(int column) {
		return columns.get(column).renderer;
	}

	public int[] getWidths(int column) {
		return columns.get(column).widths;
	}
}
