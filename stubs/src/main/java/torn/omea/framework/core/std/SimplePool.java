// Stand-in for the torn omea framework: a pool whose objects have a key of one class.
package torn.omea.framework.core.std;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

public class SimplePool implements OmeaPool {

	/** The id of an object of a simple pool. */
	public static class Id implements OmeaObjectId {

		private final String pool;
		private final Object key;

		Id(String pool, Object key) {
			this.pool = pool;
			this.key = key;
		}

		public OmeaPool getPool() {
			return Pools.get(pool);
		}

		public Object getKey() {
			return key;
		}

		public boolean equals(Object other) {
			return other instanceof Id && ((Id) other).pool.equals(pool) && ((Id) other).key.equals(key);
		}

		public int hashCode() {
			return pool.hashCode() * 31 + key.hashCode();
		}

		public String toString() {
			return pool + ":" + key;
		}
	}

	private final String id;
	private final Class<?> keyClass;
	private final Set<String> attributes = new HashSet<String>();
	private final Map<String, String> references = new HashMap<String, String>();

	public SimplePool(String id, Class<?> keyClass) {
		this.id = id;
		this.keyClass = keyClass;
		Pools.register(this);
	}

	public SimplePool attributes(String... names) {
		for (String name : names)
			attributes.add(name);
		return this;
	}

	public SimplePool reference(String slot, String pool) {
		references.put(slot, pool);
		return this;
	}

	public String getId() {
		return id;
	}

	public Class<?> getKeyClass() {
		return keyClass;
	}

	public Id getObjectId(Object key) {
		return new Id(id, key);
	}

	public boolean isAttribute(String name) {
		return attributes.contains(name);
	}

	public OmeaPool getReferencedPool(String slot) {
		return references.containsKey(slot) ? Pools.get(references.get(slot)) : null;
	}

	public String toString() {
		return id;
	}
}
