// Stand-in for the palio application framework: a session's data: the context of a data service, the
// editable context that forms share, and the types of objects with their presentations.
package palio.application.session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import palio.application.util.BOLikeContext;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.ServerContext;
import torn.omea.framework.core.std.Pools;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.gui.swing.SwingModels;

public abstract class OmeaEnvironment<T extends OmeaType, S> {

	private final S session;
	private final ServerContext context;
	private final BOLikeContext sharedContext;
	private final Map<String, T> types = new LinkedHashMap<String, T>();
	private AbstractPresentation<OmeaObjectId> globalPresentation;
	private ListCellRenderer<Object> globalListRenderer;
	private TableCellRenderer globalTableRenderer;

	/** Opens the context of the session's data service. */
	protected OmeaEnvironment(Object metaData, String service, S session) {
		this.session = session;
		try {
			context = new ServerContext(((CommonSession) session).getConnection(), service);
		} catch (OmeaException e) {
			throw new IllegalStateException(e);
		}
		sharedContext = new BOLikeContext(context);
	}

	@SuppressWarnings("unchecked")
	void register(OmeaType type) {
		types.put(type.type(), (T) type);
	}

	public S getSession() {
		return session;
	}

	public OmeaContext context() {
		return context;
	}

	public BOLikeContext sharedLocalContext() {
		return sharedContext;
	}

	public OmeaPool pool(String id) {
		return Pools.get(id);
	}

	public T getType(String pool) {
		return types.get(pool);
	}

	public T getType(OmeaPool pool) {
		return getType(pool.getId());
	}

	/** A query set of the pool that holds nothing until it is given a filter. */
	public QuerySetModel createEmptySet(OmeaPool pool) {
		return new SimpleSetModel2(context, Queries.none(pool), this, 0, false);
	}

	/** Whether the environment's data may only be read. */
	public boolean isReadonly() {
		return false;
	}

	/** The list presentation of the types of the pools named. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AbstractPresentation<OmeaObjectId> cachedPresentationForList(String[] pools) {
		List<ObjectPresentation<OmeaObjectId>> parts = new ArrayList<ObjectPresentation<OmeaObjectId>>();
		for (String pool : pools)
			if (getType(pool) != null && getType(pool).cachedPresentationForList() != null)
				parts.add(getType(pool).cachedPresentationForList());
		return (AbstractPresentation) new CompoundPresentation(parts.toArray(new ObjectPresentation[0]));
	}

	/** The list presentation of every type: each object shown by its own type. */
	public synchronized AbstractPresentation<OmeaObjectId> cachedGlobalPresentationForList() {
		if (globalPresentation == null)
			globalPresentation = cachedPresentationForList(types.keySet().toArray(new String[0]));
		return globalPresentation;
	}

	@SuppressWarnings("unchecked")
	public synchronized ListCellRenderer<Object> cachedGlobalListRenderer() {
		if (globalListRenderer == null)
			globalListRenderer = SwingModels.createListRenderer(cachedGlobalPresentationForList());
		return globalListRenderer;
	}

	public synchronized TableCellRenderer cachedGlobalTableRenderer() {
		if (globalTableRenderer == null)
			globalTableRenderer = SwingModels.createTableRenderer(cachedGlobalPresentationForList());
		return globalTableRenderer;
	}
}
