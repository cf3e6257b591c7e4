// Stand-in for the palio application framework: a compact grid of components.
package palio.application.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class SpringUtilities {

	/** Lays the components out row by row; each column as wide as its widest cell. */
	public static Component makeCompactGrid(int rows, int columns, int initialX, int initialY, boolean fillX, boolean fillY, Component... components) {
		JPanel panel = new JPanel(new GridBagLayout());
		for (int i = 0; i < components.length && i < rows * columns; i++) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = i % columns;
			c.gridy = i / columns;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(c.gridy == 0 ? initialY : 2, c.gridx == 0 ? initialX : 4, 2, 2);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = c.gridx == columns - 1 ? 1 : 0;
			panel.add(components[i], c);
		}
		return panel;
	}
}
