// Stand-in for the torn framework: a function of the omea framework as a function of the object models.
// Its values change with every transaction committed to its context.
package torn.omea.gui.functions;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

class OmeaFunctionAdapter<R> extends ModelSupport<OmeaObjectId> implements ObjectFunctionModel<OmeaObjectId, R>, ContextListener {

	private final OmeaIdFunction function;
	private final OmeaContext context;

	OmeaFunctionAdapter(OmeaIdFunction function, OmeaContext context) {
		this.function = function;
		this.context = context;
		context.addContextListener(this);
	}

	public ObjectSpace getParameterSpace() {
		return function.getPool() == null ? Spaces.anything : Spaces.omeaPool(function.getPool());
	}

	public boolean isEditable() {
		return function.canBeUpdated() && context instanceof EditableContext;
	}

	@SuppressWarnings("unchecked")
	public R getResult(OmeaObjectId object) throws ResultUnavailableException {
		try {
			return object == null ? null : (R) function.getCachedResult(context, object, null);
		} catch (OmeaException e) {
			throw new ResultUnavailableException(e);
		}
	}

	public void updateResult(OmeaObjectId object, Object value) {
		try {
			function.updateResult(context, object, value);
		} catch (OmeaException e) {
			throw new IllegalStateException(e);
		}
	}

	public void transactionCommited(TransactionNotice notice) {
		fireAllObjectsChanged();
	}

	public void contextOpened() {
	}

	public void contextClosed() {
	}
}
