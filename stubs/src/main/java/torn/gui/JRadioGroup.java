// Stand-in for the torn framework: a titled group of radio buttons, the first one chosen.
package torn.gui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class JRadioGroup extends JPanel {

	private final JRadioButton[] buttons;

	public JRadioGroup(String title, Object[] labels) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder(title));
		ButtonGroup group = new ButtonGroup();
		buttons = new JRadioButton[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new JRadioButton(String.valueOf(labels[i]), i == 0);
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/** Wide enough for the title too. */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.width = Math.max(size.width, ((TitledBorder) getBorder()).getMinimumSize(this).width);
		return size;
	}

	public int getSelectedIndex() {
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].isSelected())
				return i;
		return -1;
	}
}
