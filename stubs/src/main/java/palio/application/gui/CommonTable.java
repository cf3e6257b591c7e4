// Stand-in for the palio application framework: a table that takes its columns' renderers and widths
// from the object columns, and sorts by a clicked column when its model is sortable.
package palio.application.gui;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.swing.TableAdapter;

public class CommonTable extends JTable {

	public CommonTable(TableModel model) {
		super(model);
		ToolTipManager.sharedInstance().registerComponent(this);
		if (model instanceof TableAdapter) {
			TableAdapter adapter = (TableAdapter) model;
			setAutoCreateRowSorter(adapter.isSortable());
			ObjectColumnModel<?> columns = adapter.getColumns();
			for (int i = 0; i < columns.getColumnCount(); i++) {
				TableColumn column = getColumnModel().getColumn(i);
				if (columns.getRenderer(i) != null)
					column.setCellRenderer(columns.getRenderer(i));
				int[] widths = columns.getWidths(i);
				if (widths[0] >= 0)
					column.setMinWidth(widths[0]);
				if (widths[1] >= 0)
					column.setPreferredWidth(widths[1]);
				if (widths[2] >= 0)
					column.setMaxWidth(widths[2]);
			}
		}
	}
}
