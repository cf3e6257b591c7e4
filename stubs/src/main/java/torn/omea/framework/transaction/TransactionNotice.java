// Stand-in for the torn omea framework: what a committed transaction changed and deleted.
package torn.omea.framework.transaction;

import java.util.Collection;

import torn.omea.framework.core.OmeaObjectId;

public class TransactionNotice {

	private final Collection<OmeaObjectId> changed, deleted;

	public TransactionNotice(Collection<OmeaObjectId> changed, Collection<OmeaObjectId> deleted) {
		this.changed = changed;
		this.deleted = deleted;
	}

	/** The objects created or changed. */
	public Collection<OmeaObjectId> getChangedObjects() {
		return changed;
	}

	public Collection<OmeaObjectId> getDeletedObjects() {
		return deleted;
	}
}
