// Stand-in for the palio application framework: one condition of a filter pane, with its own controls.
package palio.application.filters;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.Query;

public abstract class Filter {

	private final String title;
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	protected Filter(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** The controls that set the condition. */
	public abstract Component getPane();

	/** The condition, or null when the controls set none. */
	public abstract Query getQuery();

	/** Sets the controls back to no condition. */
	public abstract void clear();

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	protected void fireChanged() {
		for (ChangeListener listener : listeners)
			listener.stateChanged(new ChangeEvent(this));
	}
}
