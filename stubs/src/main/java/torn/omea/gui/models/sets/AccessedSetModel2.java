// Stand-in for the torn framework: the objects that a reference of a set's objects points at.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.Spaces;

public class AccessedSetModel2 extends AbstractSetModel<OmeaObjectId> implements OmeaObjectSetModel {

	private final OmeaObjectSetModel source;
	private final String reference;

	public AccessedSetModel2(OmeaObjectSetModel source, String reference) {
		this.source = source;
		this.reference = reference;
		source.addObjectSetListener(refresher());
		source.getContext().addContextListener(new ContextListener() {
			public void transactionCommited(TransactionNotice notice) {
				refresh();
			}
			public void contextOpened() {
			}
			public void contextClosed() {
			}
		});
	}

	protected Collection<OmeaObjectId> compute() throws Exception {
		List<OmeaObjectId> targets = new ArrayList<OmeaObjectId>();
		for (OmeaObjectId id : source.getObjects()) {
			OmeaObject object = getContext().get(id, false);
			OmeaObjectId target = object == null ? null : object.getReference(reference);
			if (target != null)
				targets.add(target);
		}
		return targets;
	}

	public OmeaPool getPool() {
		return source.getPool().getReferencedPool(reference);
	}

	public ObjectSpace getSpace() {
		return Spaces.omeaPool(getPool());
	}

	public OmeaContext getContext() {
		return source.getContext();
	}
}
