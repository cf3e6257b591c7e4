// Stand-in for the torn omea framework: a context whose objects are changed, created and deleted until commit.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContext extends OmeaContext {

	OmeaObject getEditable(OmeaObjectId id) throws OmeaException;

	/** A new object: a fresh key for Queries.all(pool), the given one for Queries.is(id). */
	OmeaObject newTransitoryObject(Query where) throws OmeaException;

	boolean isEditable();

	boolean isCommiting();

	void addEditableContextListener(EditableContextListener listener);

	void removeEditableContextListener(EditableContextListener listener);
}
