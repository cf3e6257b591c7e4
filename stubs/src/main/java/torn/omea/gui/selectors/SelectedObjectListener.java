// Stand-in for the torn framework: told when a selector's selected object changes.
package torn.omea.gui.selectors;

public interface SelectedObjectListener<T> {

	void selectedObjectChanged(T previous, T next);
}
