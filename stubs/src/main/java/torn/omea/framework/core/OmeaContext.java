// Stand-in for the torn omea framework: where objects are read and queried.
package torn.omea.framework.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.framework.errors.OmeaException;

public interface OmeaContext {

	/** The object; one that does not exist is an OmeaObjectDoesNotExistException. */
	OmeaObject get(OmeaObjectId id) throws OmeaException;

	/** The object, or null when it does not exist and need not. */
	OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException;

	/** The ids of every object of the pool. */
	Collection<OmeaObjectId> list(OmeaPool pool) throws OmeaException;

	/** The objects of the query's pool that it matches, as this context reads them. */
	default QueryResult select(Query query) throws OmeaException {
		List<OmeaObject> found = new ArrayList<OmeaObject>();
		for (OmeaObjectId id : list(query.getPool()))
			if (query.matches(this, id))
				found.add(get(id));
		return new QueryResult(found);
	}

	/** Runs the query on another thread; the monitor hears of each object, then of the end. */
	void selectLater(Query query, QueryMonitor monitor);

	void addContextListener(ContextListener listener);

	void removeContextListener(ContextListener listener);
}
