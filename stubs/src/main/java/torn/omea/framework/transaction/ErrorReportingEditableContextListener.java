// Stand-in for the torn omea framework: keeps the last error that an editable context reported.
package torn.omea.framework.transaction;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class ErrorReportingEditableContextListener implements EditableContextListener {

	private OmeaException lastError;

	public OmeaException getLastError() {
		return lastError;
	}

	public void errorOccured(EditableContext context, OmeaException error) {
		lastError = error;
	}

	public void stateChanged(EditableContext context) {
	}

	public void changesCanceled(EditableContext context) {
	}

	public void changesCommited(EditableContext context) {
	}

	public void objectChanged(EditableContext context, OmeaObjectId id) {
	}
}
