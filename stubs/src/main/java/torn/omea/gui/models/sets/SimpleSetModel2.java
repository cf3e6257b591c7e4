// Stand-in for the torn framework: a query set over a context, of at most a number of objects (0: no limit).
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.Spaces;

public class SimpleSetModel2 extends AbstractSetModel<OmeaObjectId> implements QuerySetModel {

	private final OmeaContext context;
	private final int limit;
	private Query query;

	public SimpleSetModel2(OmeaContext context, Query query, Object environment, int limit, boolean unused) {
		this.context = context;
		this.query = query;
		this.limit = limit;
		context.addContextListener(new ContextListener() {
			public void transactionCommited(TransactionNotice notice) {
				refresh();
			}
			public void contextOpened() {
			}
			public void contextClosed() {
			}
		});
	}

	protected Collection<OmeaObjectId> compute() throws Exception {
		List<OmeaObjectId> found = new ArrayList<OmeaObjectId>();
		QueryResult result = context.select(query);
		while (result.hasNext() && (limit <= 0 || found.size() < limit))
			found.add(result.next().getId());
		return found;
	}

	public void setFilter(Query query) {
		this.query = query;
		refresh();
	}

	public void setEmptyFilter() {
		setFilter(Queries.none(getPool()));
	}

	public OmeaPool getPool() {
		return query.getPool();
	}

	public ObjectSpace getSpace() {
		return Spaces.omeaPool(getPool());
	}

	public OmeaContext getContext() {
		return context;
	}
}
