// Stand-in for the torn framework: hands a query's callbacks on to a monitor on the event dispatch thread.
package torn.omea.gui;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;

public class EventDispatcherQueryMonitor implements QueryMonitor {

	private final QueryMonitor target;

	public EventDispatcherQueryMonitor(QueryMonitor target) {
		this.target = target;
	}

	public void performObject(final OmeaObject object) {
		SwingUtilities.invokeLater(() -> target.performObject(object));
	}

	public void queryError(final OmeaException error) {
		SwingUtilities.invokeLater(() -> target.queryError(error));
	}

	public void queryCompleted() {
		SwingUtilities.invokeLater(() -> target.queryCompleted());
	}
}
