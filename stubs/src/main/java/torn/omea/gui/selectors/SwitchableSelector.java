// Stand-in for the torn framework: a selector that shows and acts as one of several selectors, switched at will.
// Its listeners follow the selector it wraps.
package torn.omea.gui.selectors;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import torn.util.VetoException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class SwitchableSelector implements Selector {

	private final JPanel pane = new JPanel(new BorderLayout());
	private final List<SelectedObjectListener> listeners = new CopyOnWriteArrayList<SelectedObjectListener>();
	private final SelectedObjectListener relay = (previous, next) -> {
		for (SelectedObjectListener listener : listeners)
			listener.selectedObjectChanged(previous, next);
	};
	private Selector wrapped;

	public void setWrappedSelector(Selector selector) {
		if (selector == wrapped)
			return;
		Object previous = getSelectedItem();
		if (wrapped != null)
			wrapped.removeObjectSelectionListener(relay);
		wrapped = selector;
		pane.removeAll();
		if (selector != null) {
			selector.addObjectSelectionListener(relay);
			pane.add(selector.getPane());
		}
		pane.revalidate();
		pane.repaint();
		relay.selectedObjectChanged(previous, getSelectedItem());
	}

	public Selector getWrappedSelector() {
		return wrapped;
	}

	public JComponent getPane() {
		return pane;
	}

	public JComponent getControl() {
		return wrapped == null ? null : wrapped.getControl();
	}

	public Object getSelectedItem() {
		return wrapped == null ? null : wrapped.getSelectedItem();
	}

	public Collection getSelectedItems() {
		return wrapped == null ? Collections.emptyList() : wrapped.getSelectedItems();
	}

	public void setSelectedItem(Object item) throws VetoException {
		if (wrapped != null)
			wrapped.setSelectedItem(item);
	}

	public void addObjectSelectionListener(SelectedObjectListener listener) {
		listeners.add(listener);
	}

	public void removeObjectSelectionListener(SelectedObjectListener listener) {
		listeners.remove(listener);
	}

	public void setPopupHandler(SelectorPopupHandler handler) {
		if (wrapped != null)
			wrapped.setPopupHandler(handler);
	}
}
