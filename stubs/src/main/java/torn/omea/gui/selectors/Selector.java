// Stand-in for the torn framework: a component from which the user picks objects.
package torn.omea.gui.selectors;

import java.util.Collection;

import javax.swing.JComponent;

import torn.util.VetoException;

public interface Selector<T> {

	/** The component to place in a window. */
	JComponent getPane();

	/** The list, tree or table the user picks from. */
	JComponent getControl();

	T getSelectedItem();

	Collection<T> getSelectedItems();

	void setSelectedItem(Object item) throws VetoException;

	void addObjectSelectionListener(SelectedObjectListener<? super T> listener);

	void removeObjectSelectionListener(SelectedObjectListener<? super T> listener);

	void setPopupHandler(SelectorPopupHandler<? super T> handler);
}
