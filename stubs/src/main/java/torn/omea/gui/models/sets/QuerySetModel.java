// Stand-in for the torn framework: the objects of a pool that a query finds, found again after every commit.
package torn.omea.gui.models.sets;

import torn.omea.framework.core.Query;
import torn.omea.framework.models.OmeaObjectSetModel;

public interface QuerySetModel extends OmeaObjectSetModel {

	void setFilter(Query query);

	void setEmptyFilter();
}
