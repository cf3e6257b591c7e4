// Stand-in for the torn framework: a function whose values never change.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public abstract class StaticFunction<P, R> extends ModelSupport<P> implements ObjectFunctionModel<P, R> {

	private final ObjectSpace space;

	public StaticFunction(ObjectSpace space) {
		this.space = space;
	}

	public ObjectSpace getParameterSpace() {
		return space;
	}

	public abstract R getResult(P parameter) throws ResultUnavailableException;

	public boolean isEditable() {
		return false;
	}

	public void updateResult(P parameter, Object value) {
		throw new UnsupportedOperationException();
	}
}
