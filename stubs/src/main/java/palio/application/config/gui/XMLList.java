// Stand-in for the palio application framework: a list of the children of one name under a configuration element.
package palio.application.config.gui;

import javax.swing.JList;

import palio.application.config.Configuration;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.ListAdapter;

public class XMLList {

	private final JList<Configuration.Element> list;
	private final XMLChildren children = new XMLChildren();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public XMLList(JList<Configuration.Element> list) {
		this.list = list;
		list.setModel((javax.swing.ListModel) new ListAdapter(children));
	}

	public void setContentRoot(Configuration.Element root, String name) {
		children.setContentRoot(root, name);
	}

	public JList<Configuration.Element> getPane() {
		return list;
	}

	public ObjectListModel<Configuration.Element> getModel() {
		return children;
	}
}
