// Stand-in for the torn framework: one function's value where a condition holds, another's elsewhere.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public class ChoiceFunction<P, R> extends DynamicFunction<P, R> {

	private final ObjectFunctionModel<P, Boolean> condition;
	private final ObjectFunctionModel<P, ? extends R> ifTrue, ifFalse;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ChoiceFunction(ObjectFunctionModel condition, ObjectFunctionModel ifTrue, ObjectFunctionModel ifFalse) {
		this.condition = condition;
		this.ifTrue = ifTrue;
		this.ifFalse = ifFalse;
		for (ObjectFunctionModel function : new ObjectFunctionModel[] { condition, ifTrue, ifFalse })
			function.addObjectChangesListener((ObjectChangesListener) this);
	}

	public ObjectSpace getParameterSpace() {
		return condition.getParameterSpace();
	}

	public R getResult(P object) throws ResultUnavailableException {
		return Boolean.TRUE.equals(condition.getResult(object)) ? ifTrue.getResult(object) : ifFalse.getResult(object);
	}
}
