// Stand-in for the torn framework: shows a window that a factory makes.
package torn.gui.frame;

public interface WindowPopupProxy {

	void popupWindow();
}
