// Stand-in for the torn framework: common functions of the object models.
package torn.omea.gui.functions;

import java.text.Format;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public class Functions {

	@SuppressWarnings("unchecked")
	public static <P, R> ObjectFunctionModel<P, R> fixed(R value) {
		return (ObjectFunctionModel<P, R>) new FixedFunction(value);
	}

	public static <P, R> ObjectFunctionModel<P, R> fixedNull() {
		return fixed(null);
	}

	/** Converts functions over the set's pool, read in the context. */
	public static OmeaToObjectFunctionConverter converter(OmeaObjectSetModel set, OmeaContext context) {
		return new OmeaToObjectFunctionConverter(context);
	}

	/** The function's values as text in the format. */
	public static <P> ObjectFunctionModel<P, String> format(final ObjectFunctionModel<P, ?> function, final Format format) {
		DynamicFunction<P, String> formatted = new DynamicFunction<P, String>() {
			public ObjectSpace getParameterSpace() {
				return function.getParameterSpace();
			}
			public String getResult(P object) throws ResultUnavailableException {
				Object value = function.getResult(object);
				return value == null ? null : format.format(value);
			}
		};
		function.addObjectChangesListener(formatted);
		return formatted;
	}

	/** The result of the first part whose parameter space holds the object, or null. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <P, R> ObjectFunctionModel<P, R> compound(final ObjectFunctionModel<P, R>... parts) {
		DynamicFunction<P, R> compound = new DynamicFunction<P, R>() {
			public ObjectSpace getParameterSpace() {
				return object -> part(object) != null;
			}
			public R getResult(P object) throws ResultUnavailableException {
				ObjectFunctionModel<P, R> part = part(object);
				return part == null ? null : part.getResult(object);
			}
			private ObjectFunctionModel<P, R> part(Object object) {
				for (ObjectFunctionModel<P, R> part : parts)
					if (part.getParameterSpace().contains(object))
						return part;
				return null;
			}
		};
		for (ObjectFunctionModel<P, R> part : parts)
			part.addObjectChangesListener((ObjectChangesListener) compound);
		return compound;
	}

	/** The object itself. */
	public static <T> ObjectFunctionModel<T, T> same(Class<T> type) {
		return new StaticFunction<T, T>(Spaces.javaClass(type)) {
			public T getResult(T object) {
				return object;
			}
		};
	}
}
