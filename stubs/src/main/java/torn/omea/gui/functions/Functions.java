// Stand-in for the torn framework: common functions of the object models.
package torn.omea.gui.functions;

import torn.omea.gui.models.ObjectFunctionModel;

public class Functions {

	@SuppressWarnings("unchecked")
	public static <P, R> ObjectFunctionModel<P, R> fixed(R value) {
		return (ObjectFunctionModel<P, R>) new FixedFunction(value);
	}

	public static <P, R> ObjectFunctionModel<P, R> fixedNull() {
		return fixed(null);
	}
}
