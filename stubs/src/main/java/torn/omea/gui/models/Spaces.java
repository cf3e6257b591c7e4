// Stand-in for the torn framework: the common object spaces.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.ObjectSpace;

public class Spaces {

	public static final ObjectSpace anything = object -> true;

	public static final ObjectSpace onlyNull = object -> object == null;

	public static <T> ObjectSpace javaClass(final Class<T> type) {
		return object -> type.isInstance(object);
	}

	public static ObjectSpace string() {
		return javaClass(String.class);
	}

	/** The ids of the pool's objects. */
	public static ObjectSpace omeaPool(final OmeaPool pool) {
		return object -> object instanceof OmeaObjectId && ((OmeaObjectId) object).getPool().getId().equals(pool.getId());
	}

	public static ObjectSpace union(final ObjectSpace[] spaces) {
		return object -> {
			for (ObjectSpace space : spaces)
				if (space.contains(object))
					return true;
			return false;
		};
	}
}
