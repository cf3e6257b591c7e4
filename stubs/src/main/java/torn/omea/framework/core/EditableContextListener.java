// Stand-in for the torn omea framework: told of what happens in an editable context.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContextListener {

	void stateChanged(EditableContext context);

	void changesCanceled(EditableContext context);

	void changesCommited(EditableContext context);

	void errorOccured(EditableContext context, OmeaException error);

	void objectChanged(EditableContext context, OmeaObjectId id);
}
