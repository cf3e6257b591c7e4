// Stand-in for the torn omea framework: the functions over pools: the object itself, its attributes and
// references, and paths of references.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

public class OmeaFunctions {

	/** The object itself. */
	public static OmeaIdFunction self(final OmeaPool pool) {
		return new OmeaFunctionModel(pool, OmeaObjectId.class) {
			public OmeaPool getResultPool() {
				return pool;
			}
			public Object getResult(OmeaContext context, OmeaObjectId object) {
				return object;
			}
		};
	}

	public static Attribute attribute(OmeaPool pool, String name) {
		return new Attribute(name, self(pool));
	}

	/** The attribute of the object that the source gives. */
	public static <R> Attribute attribute(String name, OmeaIdFunction source) {
		return new Attribute(name, source);
	}

	public static Reference reference(OmeaPool pool, String name) {
		return new Reference(name, self(pool));
	}

	/** The reference of the object that the source gives. */
	public static Reference reference(String name, OmeaIdFunction source) {
		return new Reference(name, source);
	}

	public static Reference path(OmeaPool pool, String name) {
		return reference(pool, name);
	}

	/** References then an attribute, as in "version.name". */
	public static OmeaFunctionModel pathToAttribute(OmeaPool pool, String path) {
		OmeaIdFunction step = self(pool);
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1; i++)
			step = reference(names[i], step);
		return attribute(names[names.length - 1], step);
	}

	public static OmeaFunctionModel fixed(final Object value) {
		return new OmeaFunctionModel(null, value == null ? Object.class : value.getClass()) {
			public Object getResult(OmeaContext context, OmeaObjectId object) {
				return value;
			}
		};
	}
}
