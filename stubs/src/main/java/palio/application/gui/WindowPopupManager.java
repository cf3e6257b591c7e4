// Stand-in for the palio application framework: the application's name for torn's window reuse.
package palio.application.gui;

import torn.dynamic.Factory;
import torn.gui.frame.WindowPopupProxy;

public class WindowPopupManager {

	public static WindowPopupProxy reuseOneWindow(Factory factory) {
		return torn.gui.frame.WindowPopupManager.reuseOneWindow(factory);
	}
}
