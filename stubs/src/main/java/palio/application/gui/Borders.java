// Stand-in for the palio application framework: the empty borders.
package palio.application.gui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Borders {

	public static final Border empty8Pixels = BorderFactory.createEmptyBorder(8, 8, 8, 8);
}
