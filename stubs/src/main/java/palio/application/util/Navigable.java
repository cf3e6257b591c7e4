// Stand-in for the palio application framework: a module that can show an item.
package palio.application.util;

public interface Navigable {

	void showItem(Object item);
}
