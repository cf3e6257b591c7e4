// Stand-in for the palio application framework: the children of one name under a configuration element, as a list that follows them.
package palio.application.config.gui;

import java.util.ArrayList;
import java.util.List;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;

class XMLChildren extends ModelSupport<Configuration.Element> implements ObjectListModel<Configuration.Element>, ConfigurationListener {

	private final List<ObjectListListener> listeners = new ArrayList<ObjectListListener>();
	private final List<Configuration.Element> children = new ArrayList<Configuration.Element>();
	private Configuration.Element root;
	private String name;

	void setContentRoot(Configuration.Element root, String name) {
		if (this.root != null)
			this.root.removeConfigurationListener(this);
		this.root = root;
		this.name = name;
		root.addConfigurationListener(this);
		reload();
	}

	private void reload() {
		children.clear();
		for (Object child : root.elements(name))
			children.add((Configuration.Element) child);
		for (ObjectListListener listener : listeners)
			listener.listChanged();
	}

	public int getObjectCount() {
		return children.size();
	}

	public Configuration.Element getObject(int index) {
		return children.get(index);
	}

	public void addObjectListListener(ObjectListListener listener) {
		listeners.add(listener);
	}

	public void removeObjectListListener(ObjectListListener listener) {
		listeners.remove(listener);
	}

	public void contentChanged(Configuration.Element source) {
		if (source != root)
			reload();
	}

	public void childAdded(Configuration.Element parent, Configuration.Element child) {
		if (parent == root)
			reload();
	}

	public void childRemoved(Configuration.Element parent, Configuration.Element child) {
		if (parent == root)
			reload();
	}
}
