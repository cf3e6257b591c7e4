// Stand-in for the torn framework: one window reused while it is open, made anew once disposed.
package torn.gui.frame;

import java.awt.Window;

import torn.dynamic.Factory;
import torn.util.Function;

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

	/** A function that shows the one window of the factory, made on the first call and once disposed. */
	public static Function invocation_createSingleWindow(Factory factory) {
		final WindowPopupProxy proxy = reuseOneWindow(factory);
		return new Function(0) {
			public Object invoke() {
				proxy.popupWindow();
				return null;
			}
		};
	}
}
