// Stand-in for the torn omea framework: a pool of pairs of objects of two pools; a pair's key is "left:right".
package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

public class PairPool implements OmeaPool {

	/** The id of a pair. */
	public static class Id implements OmeaObjectId {

		private final String pool;
		private final OmeaObjectId left, right;

		Id(String pool, OmeaObjectId left, OmeaObjectId right) {
			this.pool = pool;
			this.left = left;
			this.right = right;
		}

		public OmeaPool getPool() {
			return Pools.get(pool);
		}

		public Object getKey() {
			return left.getKey() + ":" + right.getKey();
		}

		public OmeaObjectId getLeft() {
			return left;
		}

		public OmeaObjectId getRight() {
			return right;
		}

		public boolean equals(Object other) {
			return other instanceof Id && ((Id) other).pool.equals(pool) && ((Id) other).left.equals(left) && ((Id) other).right.equals(right);
		}

		public int hashCode() {
			return pool.hashCode() * 31 + left.hashCode() * 7 + right.hashCode();
		}

		public String toString() {
			return pool + ":" + getKey();
		}
	}

	private final String id, leftSlot, leftPool, rightSlot, rightPool;

	public PairPool(String id, String leftSlot, String leftPool, String rightSlot, String rightPool) {
		this.id = id;
		this.leftSlot = leftSlot;
		this.leftPool = leftPool;
		this.rightSlot = rightSlot;
		this.rightPool = rightPool;
		Pools.register(this);
	}

	public String getId() {
		return id;
	}

	public Class<?> getKeyClass() {
		return String.class;
	}

	public Id getObjectId(OmeaObjectId left, OmeaObjectId right) {
		return new Id(id, left, right);
	}

	/** The pair whose key is "left:right". */
	public OmeaObjectId getObjectId(Object key) {
		String[] keys = ((String) key).split(":");
		return getObjectId(keyOf(getLeftPool(), keys[0]), keyOf(getRightPool(), keys[1]));
	}

	private static OmeaObjectId keyOf(OmeaPool pool, String key) {
		return pool.getObjectId(pool.getKeyClass() == Long.class ? (Object) Long.valueOf(key) : key);
	}

	public OmeaPool getLeftPool() {
		return Pools.get(leftPool);
	}

	public OmeaPool getRightPool() {
		return Pools.get(rightPool);
	}

	public String getLeftSlot() {
		return leftSlot;
	}

	public String getRightSlot() {
		return rightSlot;
	}

	public boolean isAttribute(String name) {
		return false;
	}

	public OmeaPool getReferencedPool(String slot) {
		return slot.equals(leftSlot) ? getLeftPool() : slot.equals(rightSlot) ? getRightPool() : null;
	}

	public String toString() {
		return id;
	}
}
