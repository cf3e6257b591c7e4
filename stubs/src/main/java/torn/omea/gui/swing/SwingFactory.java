// Stand-in for the torn framework: Swing components over the object models.
package torn.omea.gui.swing;

import javax.swing.JList;
import javax.swing.ToolTipManager;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.ListSelector;

public class SwingFactory {

	@SuppressWarnings("unchecked")
	public static JList<Object> createList(ObjectListModel<?> list, ObjectPresentation<?> presentation) {
		JList<Object> jList = new JList<Object>(SwingModels.createList(list, presentation));
		jList.setCellRenderer(SwingModels.createListRenderer(presentation));
		ToolTipManager.sharedInstance().registerComponent(jList);
		return jList;
	}

	/** A selector over a list of the objects, in a scroll pane. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ListSelector<T> createListSelector(ObjectListModel<T> list, ObjectPresentation presentation) {
		JList<Object> jList = presentation != null ? createList(list, presentation) : new JList<Object>(SwingModels.createList(list, null));
		return new ListSelector<T>(jList, new javax.swing.JScrollPane(jList), list, null);
	}
}
