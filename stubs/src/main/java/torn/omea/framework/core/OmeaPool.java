// Stand-in for the torn omea framework: a pool of objects of one kind, with its attributes and references.
package torn.omea.framework.core;

public interface OmeaPool {

	String getId();

	Class<?> getKeyClass();

	OmeaObjectId getObjectId(Object key);

	boolean isAttribute(String name);

	/** The pool a reference slot points into, or null when the slot is no reference. */
	OmeaPool getReferencedPool(String slot);
}
