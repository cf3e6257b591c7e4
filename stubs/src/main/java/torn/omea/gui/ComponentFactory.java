// Stand-in for the torn framework: selector helpers.
package torn.omea.gui;

import java.util.Collection;

import javax.swing.JComponent;

import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.util.VetoException;

public class ComponentFactory {

	/** The same selector shown in another pane. */
	public static <T> Selector<T> replaceSelectorPane(final Selector<T> selector, final JComponent pane) {
		return new Selector<T>() {
			public JComponent getPane() {
				return pane;
			}
			public JComponent getControl() {
				return selector.getControl();
			}
			public T getSelectedItem() {
				return selector.getSelectedItem();
			}
			public Collection<T> getSelectedItems() {
				return selector.getSelectedItems();
			}
			public void setSelectedItem(Object item) throws VetoException {
				selector.setSelectedItem(item);
			}
			public void addObjectSelectionListener(SelectedObjectListener<? super T> listener) {
				selector.addObjectSelectionListener(listener);
			}
			public void removeObjectSelectionListener(SelectedObjectListener<? super T> listener) {
				selector.removeObjectSelectionListener(listener);
			}
			public void setPopupHandler(SelectorPopupHandler<? super T> handler) {
				selector.setPopupHandler(handler);
			}
		};
	}
}
