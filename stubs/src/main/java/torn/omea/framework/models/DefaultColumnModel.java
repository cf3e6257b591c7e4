// Stand-in for the torn framework: the columns of a table of objects of a space.
package torn.omea.framework.models;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.DefaultColumns;

public class DefaultColumnModel<T> extends DefaultColumns<T> {

	public DefaultColumnModel(ObjectSpace space) {
	}
}
