// Stand-in for the torn framework: a function whose values change, and that says so.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public abstract class DynamicFunction<P, R> extends ModelSupport<P> implements ObjectFunctionModel<P, R>, ObjectChangesListener<P> {

	public ObjectSpace getParameterSpace() {
		return Spaces.anything;
	}

	public abstract R getResult(P parameter) throws ResultUnavailableException;

	public boolean isEditable() {
		return false;
	}

	public void updateResult(P parameter, Object value) {
		throw new UnsupportedOperationException();
	}

	/** Takes any object, as set listeners that subclasses also are hear of them. */
	@SuppressWarnings("unchecked")
	public void objectChanged(Object object) {
		fireObjectChanged((P) object);
	}

	public void allObjectsChanged() {
		fireAllObjectsChanged();
	}
}
