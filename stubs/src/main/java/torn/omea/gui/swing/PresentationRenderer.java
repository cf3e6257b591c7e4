// Stand-in for the torn framework: paints a label from a presentation.
package torn.omea.gui.swing;

import java.awt.Color;
import java.awt.Font;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.ObjectPresentation;

class PresentationRenderer {

	/** Puts the object's title, icon, hint, colour and style on the label. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void present(JLabel label, ObjectPresentation presentation, Object value, boolean selected) {
		if (presentation == null) {
			label.setText(value == null ? "" : value.toString());
			return;
		}
		try {
			String title = presentation.getTitle(value);
			String info = presentation.getInfo(value);
			label.setText((title == null ? "" : title) + (info == null ? "" : "  [" + info + "]"));
			label.setIcon(both(presentation.getIcon(value), presentation.getFlag(value)));
			label.setToolTipText(presentation.getHint(value));
			Color color = presentation.getColor(value);
			if (color != null && !selected)
				label.setForeground(color);
			int style = presentation.getStyle(value);
			label.setFont(label.getFont().deriveFont(style & (Font.BOLD | Font.ITALIC)));
		} catch (ResultUnavailableException e) {
			label.setText("?");
		}
	}

	/** The icon with the flag after it. */
	private static Icon both(final Icon icon, final Icon flag) {
		if (icon == null || flag == null)
			return icon == null ? flag : icon;
		return new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				icon.paintIcon(c, g, x, y);
				flag.paintIcon(c, g, x + icon.getIconWidth(), y);
			}
			public int getIconWidth() {
				return icon.getIconWidth() + flag.getIconWidth();
			}
			public int getIconHeight() {
				return Math.max(icon.getIconHeight(), flag.getIconHeight());
			}
		};
	}
}
