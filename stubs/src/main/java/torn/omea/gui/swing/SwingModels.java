// Stand-in for the torn framework: Swing models and renderers over the object models.
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class SwingModels {

	public static TreeModel createTree(ObjectTreeModel tree, ObjectChangesModel<?>... changes) {
		return new TreeAdapter(tree, changes);
	}

	public static ListModel<Object> createList(ObjectListModel<?> list, ObjectPresentation<?> presentation) {
		return new ListAdapter(list);
	}

	public static TableModel createTable(ObjectListModel<?> list, ObjectColumnModel<?> columns) {
		return new TableAdapter(list, columns, false);
	}

	public static TableModel createSortableTable(ObjectListModel<?> list, ObjectColumnModel<?> columns) {
		return new TableAdapter(list, columns, true);
	}

	/** Shows objects in table cells as the presentation says. */
	public static TableCellRenderer createTableRenderer(final ObjectPresentation<?> presentation) {
		return new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, focus, row, column);
				PresentationRenderer.present(label, presentation, value, selected);
				return label;
			}
		};
	}

	public static TreeCellRenderer createTreeRenderer(final ObjectPresentation<?> presentation) {
		return new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
				JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
				if (value != ObjectTreeModel.ROOT)
					PresentationRenderer.present(label, presentation, value, selected);
				return label;
			}
		};
	}

	@SuppressWarnings("rawtypes")
	public static ListCellRenderer createListRenderer(final ObjectPresentation<?> presentation) {
		return new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
				PresentationRenderer.present(label, presentation, value, selected);
				return label;
			}
		};
	}
}
