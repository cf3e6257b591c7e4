// Stand-in for the torn omea framework: a condition on the objects of a pool.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface Query {

	OmeaPool getPool();

	boolean matches(OmeaContext context, OmeaObjectId id) throws OmeaException;
}
