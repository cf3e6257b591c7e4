// Stand-in for the torn framework: Swing components over the object models.
package torn.omea.gui.swing;

import javax.swing.JList;
import javax.swing.ToolTipManager;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;

public class SwingFactory {

	@SuppressWarnings("unchecked")
	public static JList<Object> createList(ObjectListModel<?> list, ObjectPresentation<?> presentation) {
		JList<Object> jList = new JList<Object>(SwingModels.createList(list, presentation));
		jList.setCellRenderer(SwingModels.createListRenderer(presentation));
		ToolTipManager.sharedInstance().registerComponent(jList);
		return jList;
	}
}
