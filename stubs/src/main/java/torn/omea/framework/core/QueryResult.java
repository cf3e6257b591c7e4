// Stand-in for the torn omea framework: the objects a query found, read when it ran.
package torn.omea.framework.core;

import java.util.Iterator;
import java.util.List;

public class QueryResult {

	private final Iterator<OmeaObject> objects;

	public QueryResult(List<OmeaObject> objects) {
		this.objects = objects.iterator();
	}

	public boolean hasNext() {
		return objects.hasNext();
	}

	public OmeaObject next() {
		return objects.next();
	}
}
