// Stand-in for the torn framework: shows a window that a factory makes.
package torn.gui.frame;

import java.awt.Window;

public interface WindowPopupProxy {

	void popupWindow();

	/** The window that popupWindow shows, made when there is none. */
	Window getWindow();
}
