// Stand-in for the torn omea framework: told of the transactions committed to a context.
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

public interface ContextListener {

	void transactionCommited(TransactionNotice notice);

	void contextOpened();

	void contextClosed();
}
