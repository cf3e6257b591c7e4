// Stand-in for the torn framework: whether a function's value is null.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public class IsNullFeature<P> extends DynamicFunction<P, Boolean> {

	private final ObjectFunctionModel<P, ?> function;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IsNullFeature(ObjectFunctionModel function) {
		this.function = function;
		function.addObjectChangesListener((ObjectChangesListener) this);
	}

	public ObjectSpace getParameterSpace() {
		return function.getParameterSpace();
	}

	public Boolean getResult(P object) throws ResultUnavailableException {
		return function.getResult(object) == null;
	}
}
