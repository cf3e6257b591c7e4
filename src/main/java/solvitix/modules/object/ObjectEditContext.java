package solvitix.modules.object;

import java.util.Collection;
import java.util.List;

import torn.editor.context.EditContext;
import torn.omea.framework.core.OmeaObjectId;

/**
 * The objects open in the editor and their unsaved changes.
 * (What the navigator calls; the editor's part completes it.)
 */
public abstract class ObjectEditContext extends EditContext
{
	/** The ids of the modified objects. */
	public abstract Collection getModifiedItems();

	/** The ids of the modified objects, in the order they were modified. */
	public abstract List getModifiedItemList();

	public abstract boolean isItemModified(OmeaObjectId item);
}
