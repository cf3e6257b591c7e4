// Stand-in for the palio application framework: the preferences dialog, one tab per registered page,
// each page's pane made once and shown again by every later dialog.
package palio.application.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;

public class CommonPreferences {

	/** One page of the preferences dialog. */
	public static abstract class AbstractConfigurationEditor {

		private Component pane;

		public abstract String getName();

		protected abstract Component createPane();
	}

	private static final List<AbstractConfigurationEditor> editors = new ArrayList<AbstractConfigurationEditor>();

	public static void addConfigurationEditor(AbstractConfigurationEditor editor) {
		editors.add(editor);
	}

	public static void showPreferences(Component parent) {
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialog = new JDialog(owner, CommonsLanguage.getText("preferences"));
		JTabbedPane tabs = new JTabbedPane();
		for (AbstractConfigurationEditor editor : editors) {
			if (editor.pane == null)
				editor.pane = editor.createPane();
			tabs.addTab(editor.getName(), editor.pane);
		}
		JButton close = new JButton(CommonsLanguage.getText("generics.close"));
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		dialog.getContentPane().add(tabs);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
