// Stand-in for the torn omea framework: an object of a context: its id and values, references held as keys.
// One read from a context is a copy that cannot change; an editable one reports its changes to its context.
package torn.omea.framework.core;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.errors.OmeaException;

public class DataObject implements OmeaObject {

	/** What an editable object tells its context. */
	public interface Owner {
		void objectChanged(DataObject object);

		void permanenceChanged(DataObject object, boolean permanent) throws OmeaException;
	}

	private final OmeaObjectId id;
	private final Map<String, Object> values;
	private final Owner owner;
	private boolean permanent;

	public DataObject(OmeaObjectId id, Map<String, Object> values, Owner owner, boolean permanent) {
		this.id = id;
		this.values = new HashMap<String, Object>(values);
		this.owner = owner;
		this.permanent = permanent;
	}

	public OmeaObjectId getId() {
		return id;
	}

	public OmeaPool getPool() {
		return id.getPool();
	}

	/** The values, references as keys. */
	public Map<String, Object> getValues() {
		return values;
	}

	public Object getAttribute(String name) {
		return values.get(name);
	}

	public OmeaObjectId getReference(String name) {
		Object key = values.get(name);
		OmeaPool target = getPool().getReferencedPool(name);
		return key == null || target == null ? null : target.getObjectId(key);
	}

	private void editable() throws OmeaException {
		if (owner == null)
			throw new OmeaException("the object " + id + " is read only here");
	}

	public void setAttribute(String name, Object value) throws OmeaException {
		editable();
		values.put(name, value);
		owner.objectChanged(this);
	}

	public void setReference(String name, OmeaObjectId target) throws OmeaException {
		editable();
		values.put(name, target == null ? null : target.getKey());
		owner.objectChanged(this);
	}

	public boolean isPermanent() {
		return permanent;
	}

	public void makePermanent() throws OmeaException {
		editable();
		permanent = true;
		owner.permanenceChanged(this, true);
	}

	public void makeTransitory() throws OmeaException {
		editable();
		permanent = false;
		owner.permanenceChanged(this, false);
	}

	public String toString() {
		return id + values.toString();
	}
}
