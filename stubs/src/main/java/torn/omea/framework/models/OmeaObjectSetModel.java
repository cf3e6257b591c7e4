// Stand-in for the torn omea framework: a set of the objects of a pool, read in a context.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.sets.ObjectSetModel;

public interface OmeaObjectSetModel extends ObjectSetModel<OmeaObjectId> {

	OmeaPool getPool();

	ObjectSpace getSpace();

	OmeaContext getContext();
}
