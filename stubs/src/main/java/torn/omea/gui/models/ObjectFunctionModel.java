// Stand-in for the torn framework: a value computed for an object, with notice when it changes.
package torn.omea.gui.models;

import torn.omea.gui.ObjectSpace;

public interface ObjectFunctionModel<P, R> extends ObjectChangesModel<P>, ObjectTransferModel {

	ObjectSpace getParameterSpace();

	boolean isEditable();

	R getResult(P parameter) throws ResultUnavailableException;

	void updateResult(P parameter, Object value);
}
