// Stand-in for the torn framework: a row of buttons, aligned right.
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ButtonPane extends JPanel {

	public ButtonPane() {
		super(new FlowLayout(FlowLayout.RIGHT, 6, 0));
	}

	/** Gives every button the size of the widest one. */
	public void setAllButtonsHaveEqualSize(boolean equal) {
		if (!equal)
			return;
		Dimension size = new Dimension();
		for (Component button : getComponents()) {
			size.width = Math.max(size.width, button.getPreferredSize().width);
			size.height = Math.max(size.height, button.getPreferredSize().height);
		}
		for (Component button : getComponents())
			button.setPreferredSize(size);
	}
}
