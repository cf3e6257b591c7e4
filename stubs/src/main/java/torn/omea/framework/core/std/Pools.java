// Stand-in for the torn omea framework: every pool by its id, so that ids read from the wire find their pool.
package torn.omea.framework.core.std;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torn.omea.framework.core.OmeaPool;

public class Pools {

	private static final Map<String, OmeaPool> pools = new ConcurrentHashMap<String, OmeaPool>();

	static void register(OmeaPool pool) {
		pools.put(pool.getId(), pool);
	}

	public static OmeaPool get(String id) {
		OmeaPool pool = pools.get(id);
		if (pool == null)
			throw new IllegalArgumentException("no pool " + id);
		return pool;
	}
}
