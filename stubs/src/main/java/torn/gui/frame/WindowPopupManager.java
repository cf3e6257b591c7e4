// Stand-in for the torn framework: one window reused while it is open, made anew once disposed.
package torn.gui.frame;

import java.awt.Window;

import torn.dynamic.Factory;

public class WindowPopupManager {

	public static WindowPopupProxy reuseOneWindow(final Factory factory) {
		return new WindowPopupProxy() {
			private Window window;

			public void popupWindow() {
				getWindow().setVisible(true);
				window.toFront();
			}

			public Window getWindow() {
				if (window == null || !window.isDisplayable())
					window = (Window) factory.createObject();
				return window;
			}
		};
	}
}
