// Stand-in for the palio application framework: something that makes its own menu element.
package palio.application.util;

import javax.swing.JMenuItem;

public interface MenuCapable {

	JMenuItem createMenuElement();
}
