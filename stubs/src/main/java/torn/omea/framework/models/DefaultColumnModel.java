// Stand-in for the torn omea framework: table columns of objects of a space, one function a column.
package torn.omea.framework.models;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.DefaultColumns;

public class DefaultColumnModel<T> extends DefaultColumns<T> {

	public DefaultColumnModel(ObjectSpace space) {
	}
}
