// Stand-in for the torn omea framework: takes the objects of a query that runs later.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface QueryMonitor {

	void performObject(OmeaObject object);

	void queryError(OmeaException error);

	void queryCompleted();
}
