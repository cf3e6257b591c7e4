// Stand-in for the torn framework: a set of ids of a pool, filled by hand.
package torn.omea.gui.models.sets;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.Spaces;

public class StaticOmeaSetModel extends StaticSetModel<OmeaObjectId> {

	public StaticOmeaSetModel(OmeaContext context, String poolId) {
		super(Spaces.javaClass(OmeaObjectId.class));
	}
}
