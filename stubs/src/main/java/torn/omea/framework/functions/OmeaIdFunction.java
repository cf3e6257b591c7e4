// Stand-in for the torn omea framework: a value computed for an object of a pool in a context.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

public interface OmeaIdFunction {

	Class getResultClass();

	Object getCachedResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;

	Object getResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaException;

	boolean canBeUpdated();

	Object getCachedResult(OmeaContext context, OmeaObjectId object) throws OmeaObjectUnavailableException;

	Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException;

	void updateResult(OmeaContext context, OmeaObjectId object, Object value) throws OmeaException;

	OmeaPool getPool();

	/** The pool of the ids the function gives, or null when it gives no ids. */
	OmeaPool getResultPool();
}
