// Stand-in for the torn omea framework: a function over the objects of a pool. Every context here holds
// its objects at hand, so a cached result is the result.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

public abstract class OmeaFunctionModel implements OmeaIdFunction {

	private final OmeaPool pool;
	private final Class resultClass;

	protected OmeaFunctionModel(OmeaPool pool, Class resultClass) {
		this.pool = pool;
		this.resultClass = resultClass;
	}

	public OmeaPool getPool() {
		return pool;
	}

	public Class getResultClass() {
		return resultClass;
	}

	public OmeaPool getResultPool() {
		return null;
	}

	public abstract Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException;

	public Object getResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaException {
		if (tracer != null)
			tracer.objectAccessed(object);
		return getResult(context, object);
	}

	public Object getCachedResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
		try {
			return getResult(context, object, tracer);
		} catch (OmeaObjectUnavailableException e) {
			throw e;
		} catch (OmeaException e) {
			throw new OmeaObjectUnavailableException(e.getMessage());
		}
	}

	public Object getCachedResult(OmeaContext context, OmeaObjectId object) throws OmeaObjectUnavailableException {
		return getCachedResult(context, object, null);
	}

	public boolean canBeUpdated() {
		return false;
	}

	public void updateResult(OmeaContext context, OmeaObjectId object, Object value) throws OmeaException {
		throw new OmeaException("the function cannot be updated");
	}
}
