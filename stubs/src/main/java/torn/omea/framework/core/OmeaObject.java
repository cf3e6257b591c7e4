// Stand-in for the torn omea framework: an object's values as a context holds them.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface OmeaObject {

	OmeaObjectId getId();

	OmeaPool getPool();

	Object getAttribute(String name);

	OmeaObjectId getReference(String name);

	void setAttribute(String name, Object value) throws OmeaException;

	void setReference(String name, OmeaObjectId target) throws OmeaException;

	boolean isPermanent();

	/** A new object becomes one to create on commit. */
	void makePermanent() throws OmeaException;

	/** An existing object becomes one to delete on commit. */
	void makeTransitory() throws OmeaException;
}
