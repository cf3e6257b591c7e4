// Stand-in for the torn framework: the columns of a table of objects.
package torn.omea.gui.models;

import javax.swing.table.TableCellRenderer;

public interface ObjectColumnModel<T> extends ObjectTransferModel, ObjectChangesModel<T> {

	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValue(T object, int column) throws ResultUnavailableException;

	/** The column's renderer, or null for the table's own. */
	TableCellRenderer getRenderer(int column);

	/** Minimum, preferred and maximum width; -1 leaves one to the table. */
	int[] getWidths(int column);
}
