// Stand-in for the torn framework: a selector that shows one of other selectors, switched at will;
// its listeners hear the shown selector's selection.
package torn.omea.gui.selectors;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import torn.util.VetoException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class SwitchableSelector<T> implements Selector<T> {

	private final JPanel pane = new JPanel(new BorderLayout());
	private final List<SelectedObjectListener<? super T>> listeners = new CopyOnWriteArrayList<SelectedObjectListener<? super T>>();
	private final SelectedObjectListener<T> forward = this::fire;
	private Selector wrapped;
	private SelectorPopupHandler<? super T> popupHandler;

	/** Shows the selector, or nothing for null. */
	public void setWrappedSelector(Selector<? extends T> selector) {
		T previous = getSelectedItem();
		if (wrapped != null) {
			wrapped.removeObjectSelectionListener(forward);
			pane.remove(wrapped.getPane());
		}
		wrapped = selector;
		if (selector != null) {
			selector.addObjectSelectionListener(forward);
			if (popupHandler != null)
				wrapped.setPopupHandler(popupHandler);
			pane.add(selector.getPane());
		}
		pane.revalidate();
		pane.repaint();
		if (!Objects.equals(previous, getSelectedItem()))
			fire(previous, getSelectedItem());
	}

	private void fire(T previous, T next) {
		for (SelectedObjectListener<? super T> listener : listeners)
			listener.selectedObjectChanged(previous, next);
	}

	public JComponent getPane() {
		return pane;
	}

	public JComponent getControl() {
		return wrapped == null ? pane : wrapped.getControl();
	}

	public T getSelectedItem() {
		return wrapped == null ? null : (T) wrapped.getSelectedItem();
	}

	public Collection<T> getSelectedItems() {
		return wrapped == null ? Collections.<T>emptyList() : wrapped.getSelectedItems();
	}

	public void setSelectedItem(Object item) throws VetoException {
		if (wrapped != null)
			wrapped.setSelectedItem(item);
	}

	public void addObjectSelectionListener(SelectedObjectListener<? super T> listener) {
		listeners.add(listener);
	}

	public void removeObjectSelectionListener(SelectedObjectListener<? super T> listener) {
		listeners.remove(listener);
	}

	public void setPopupHandler(SelectorPopupHandler<? super T> handler) {
		popupHandler = handler;
		if (wrapped != null)
			wrapped.setPopupHandler(handler);
	}
}
