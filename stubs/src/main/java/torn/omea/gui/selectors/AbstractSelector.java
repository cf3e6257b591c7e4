// Stand-in for the torn framework: what the list, tree and table selectors share: the listeners,
// the popup menu and double click, and keeping the selected object when the content changes.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.sets.ObjectSetModel;

public abstract class AbstractSelector<T> implements Selector<T> {

	private final JComponent control;
	private final JComponent pane;
	private final ObjectSetModel<T> items;
	private final List<SelectedObjectListener<? super T>> listeners = new CopyOnWriteArrayList<SelectedObjectListener<? super T>>();
	private SelectorPopupHandler<? super T> popupHandler;
	private boolean autoSelection;
	private T selected;
	private boolean chosen;
	private Object wanted;
	private boolean restoring;

	protected AbstractSelector(JComponent control, Component pane, ObjectSetModel<T> items) {
		this.control = control;
		this.pane = pane instanceof JComponent ? (JComponent) pane : wrap(pane);
		this.items = items;
		control.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && popupHandler != null && itemAt(e.getPoint()) != null)
					popupHandler.performDoubleClick(getSelectedItem());
			}
		});
	}

	private static JComponent wrap(Component pane) {
		JPanel panel = new JPanel(new java.awt.BorderLayout());
		panel.add(pane);
		return panel;
	}

	public JComponent getPane() {
		return pane;
	}

	public JComponent getControl() {
		return control;
	}

	/** The object shown at a point of the control, or null. */
	protected abstract Object itemAt(Point point);

	/** The objects selected in the control, in their order. */
	protected abstract List<Object> selectedInControl();

	/** Selects the object in the control, or clears the selection for null; false when it is not shown. */
	protected abstract boolean selectInControl(Object item);

	@SuppressWarnings("unchecked")
	private boolean selectable(Object item) {
		return item != null && (items == null || items.contains(item));
	}

	@SuppressWarnings("unchecked")
	public T getSelectedItem() {
		List<Object> all = selectedInControl();
		return all.isEmpty() || !selectable(all.get(0)) ? null : (T) all.get(0);
	}

	@SuppressWarnings("unchecked")
	public Collection<T> getSelectedItems() {
		List<Object> all = selectedInControl();
		all.removeIf(item -> !selectable(item));
		return Collections.unmodifiableList((List<T>) all);
	}

	/** Selects the item; one not shown yet is selected once it is. */
	public void setSelectedItem(Object item) {
		selectInControl(item);
		selectionChanged();
		wanted = item;
	}

	public void addObjectSelectionListener(SelectedObjectListener<? super T> listener) {
		listeners.add(listener);
	}

	public void removeObjectSelectionListener(SelectedObjectListener<? super T> listener) {
		listeners.remove(listener);
	}

	public void setPopupHandler(SelectorPopupHandler<? super T> handler) {
		this.popupHandler = handler;
	}

	/** Selects the first object when the content changes and nothing is selected. */
	public void setAutoSelectionEnabled(boolean enabled) {
		this.autoSelection = enabled;
		if (enabled)
			contentChanging();
	}

	/**
	 * The control calls this when its selection changed; listeners hear of a new object only, and of a null row
	 * chosen when no row was.
	 */
	protected void selectionChanged() {
		if (restoring)
			return;
		T next = getSelectedItem();
		List<Object> all = selectedInControl();
		boolean wasChosen = chosen;
		chosen = !all.isEmpty() && (next != null || all.get(0) == null && (items == null || items.contains(null)));
		wanted = next;
		T previous = selected;
		if ((next == previous || next != null && next.equals(previous)) && (wasChosen || !chosen))
			return;
		selected = next;
		for (SelectedObjectListener<? super T> listener : listeners)
			listener.selectedObjectChanged(previous, next);
	}

	/**
	 * The control calls this before its model tells it of a change. Selection events wait until the change
	 * is through; then the selected object stays selected while it is shown.
	 */
	protected void contentChanging() {
		if (restoring)
			return;
		restoring = true;
		SwingUtilities.invokeLater(this::contentChanged);
	}

	private void contentChanged() {
		try {
			if (wanted != null && !selectInControl(wanted))
				selectInControl(null);
			if (autoSelection && selectedInControl().isEmpty())
				selectInControl(itemAt(new Point(1, 1)));
		} finally {
			restoring = false;
		}
		selectionChanged();
	}

	@SuppressWarnings("unchecked")
	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger() || popupHandler == null)
			return;
		Object item = itemAt(e.getPoint());
		if (item == null && !popupHandler.isNullAllowed())
			return;
		if (item == null || !selectedInControl().contains(item))
			setSelectedItem(item);
		JPopupMenu menu = ((SelectorPopupHandler<Object>) popupHandler).createMenuForObject(item == null ? null : getSelectedItem(), e.getPoint());
		if (menu != null && menu.getComponentCount() > 0)
			menu.show(control, e.getX(), e.getY());
	}
}
