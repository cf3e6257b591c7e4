// Stand-in for the palio application framework: the editable context the forms and editors of an environment share.
package palio.application.util;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionContext;

public class BOLikeContext extends TransactionContext {

	public BOLikeContext(OmeaContext parent) {
		super(parent);
	}

	public void commitChanges() throws OmeaException {
		commit();
	}

	public void cancelChanges() {
		rollback();
	}
}
