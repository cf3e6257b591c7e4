// Stand-in for the palio application framework: a combo box of the children of one name under a configuration element.
package palio.application.config.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import palio.application.config.Configuration;

import torn.omea.gui.swing.ListAdapter;

public class XMLComboBox {

	private final JComboBox<Configuration.Element> combo;
	private final XMLChildren children = new XMLChildren();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public XMLComboBox(JComboBox<Configuration.Element> combo) {
		this.combo = combo;
		combo.setModel((ComboBoxModel) new ListAdapter(children));
	}

	public void setContentRoot(Configuration.Element root, String name) {
		children.setContentRoot(root, name);
	}

	public JComboBox<Configuration.Element> getPane() {
		return combo;
	}
}
