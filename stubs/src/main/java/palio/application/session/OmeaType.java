// Stand-in for the palio application framework: a kind of objects of an environment, its pool, its
// functions and its presentations.
package palio.application.session;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.OmeaPoolFunctionGenerator;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.SimpleSetModel2;

public abstract class OmeaType {

	private final OmeaEnvironment<?, ?> environment;
	private final String type;
	private OmeaObjectSetModel all;
	private OmeaPoolFunctionGenerator generator;
	private final Map<String, ObjectFunctionModel<OmeaObjectId, ?>> functions = new HashMap<String, ObjectFunctionModel<OmeaObjectId, ?>>();
	private AbstractPresentation<OmeaObjectId> presentationForTree, presentationForList;

	protected OmeaType(OmeaEnvironment<?, ?> environment, String type) {
		this.environment = environment;
		this.type = type;
		environment.register(this);
	}

	public OmeaEnvironment<?, ?> environment() {
		return environment;
	}

	/** The type's name, which is its pool's id. */
	public String type() {
		return type;
	}

	public OmeaPool pool() {
		return environment.pool(type);
	}

	public ObjectSpace space() {
		return Spaces.omeaPool(pool());
	}

	public OmeaContext context() {
		return environment.context();
	}

	/** Every object of the pool, one set for all callers. */
	public synchronized OmeaObjectSetModel all() {
		if (all == null)
			all = new SimpleSetModel2(context(), Queries.all(pool()), environment, 0, false);
		return all;
	}

	public synchronized OmeaPoolFunctionGenerator generator() {
		if (generator == null)
			generator = new OmeaPoolFunctionGenerator(pool(), context());
		return generator;
	}

	private synchronized ObjectFunctionModel<OmeaObjectId, ?> function(String key, java.util.function.Supplier<ObjectFunctionModel<OmeaObjectId, ?>> make) {
		return functions.computeIfAbsent(key, k -> make.get());
	}

	public ObjectFunctionModel<OmeaObjectId, ?> attribute(String name) {
		return function("attribute " + name, () -> generator().convert(OmeaFunctions.attribute(pool(), name)));
	}

	@SuppressWarnings("unchecked")
	public <R> ObjectFunctionModel<OmeaObjectId, R> attribute(String name, Class<R> resultClass) {
		return (ObjectFunctionModel<OmeaObjectId, R>) attribute(name);
	}

	@SuppressWarnings("unchecked")
	public ObjectFunctionModel<OmeaObjectId, OmeaObjectId> reference(String name) {
		return (ObjectFunctionModel<OmeaObjectId, OmeaObjectId>) function("reference " + name, () -> generator().convert(OmeaFunctions.reference(pool(), name)));
	}

	/** The objects' keys. */
	@SuppressWarnings("unchecked")
	public <K> ObjectFunctionModel<OmeaObjectId, K> key(Class<K> keyClass) {
		return (ObjectFunctionModel<OmeaObjectId, K>) function("key", () -> new torn.omea.gui.functions.StaticFunction<OmeaObjectId, Object>(space()) {
			public Object getResult(OmeaObjectId object) {
				return object == null ? null : object.getKey();
			}
		});
	}

	/** A text of the type: the framework's own texts under the type's name. */
	public String lang(String key) {
		return palio.application.util.CommonsLanguage.getText(type + "." + key);
	}

	public String lang(String key, Object... arguments) {
		return java.text.MessageFormat.format(lang(key), arguments);
	}

	/** How the objects are shown in trees, or in lists and tables; null when the type has no presentation. */
	public abstract AbstractPresentation<OmeaObjectId> createPresentation(boolean tree);

	@SuppressWarnings("unchecked")
	public synchronized <P extends AbstractPresentation<OmeaObjectId>> P cachedPresentationForTree() {
		if (presentationForTree == null)
			presentationForTree = createPresentation(true);
		return (P) presentationForTree;
	}

	public synchronized AbstractPresentation<OmeaObjectId> cachedPresentationForList() {
		if (presentationForList == null)
			presentationForList = createPresentation(false);
		return presentationForList;
	}
}
