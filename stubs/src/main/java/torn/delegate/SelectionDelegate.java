// Stand-in for the torn framework: takes the item a user chose.
package torn.delegate;

public interface SelectionDelegate {

	void objectSelected(Object item);
}
