// Stand-in for the palio application framework: form fields with their usual validators and choosers.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import torn.gui.DataModels;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;

public class FormUtils {

	public static void addStringField(StandardForm form, String id, String label, boolean notNull, int maxChars) {
		form.addStringField(id, label);
		validators(form, id, notNull, maxChars);
	}

	public static void addTextAreaField(StandardForm form, String id, String label, boolean notNull, int maxChars) {
		form.addTextAreaField(id, label, 4);
		validators(form, id, notNull, maxChars);
	}

	private static void validators(StandardForm form, String id, boolean notNull, int maxChars) {
		if (notNull)
			form.addFieldValidator(id, FieldValidators.notNull());
		form.addFieldValidator(id, FieldValidators.maxChars(maxChars));
	}

	/** A choice of the list's items, with the chooser beside it when one is given; one that may stay empty offers no item too. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addChoiceField(StandardForm form, String id, String label, boolean notNull, ListModel items, Component chooser) {
		JComboBox combo = new JComboBox(DataModels.createComboBoxModel(items));
		combo.setSelectedItem(null);
		form.addChoiceField(id, label, combo, chooser);
		if (notNull)
			form.addFieldValidator(id, FieldValidators.notNull());
	}

	/** A file name to save to, with a button beside it that chooses one. */
	public static void addSaveFileField(final StandardForm form, final String id, String label, final String title, final String filter) {
		form.addStringField(id, label);
		form.addFieldValidator(id, FieldValidators.notNull());
		JComponent text = form.getFormField(id).getComponent();
		JButton button = new JButton("...");
		button.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(title);
			chooser.setFileFilter(new FileNameExtensionFilter(filter, filter.substring(filter.lastIndexOf('.') + 1)));
			if (chooser.showSaveDialog(button) == JFileChooser.APPROVE_OPTION)
				form.setField(id, chooser.getSelectedFile().getPath());
		});
		Container pane = text.getParent();
		GridBagConstraints place = ((GridBagLayout) pane.getLayout()).getConstraints(text);
		pane.remove(text);
		JPanel row = new JPanel(new BorderLayout(2, 0));
		row.add(text);
		row.add(button, BorderLayout.EAST);
		pane.add(row, place);
	}

	/** A button that shows the selection window and puts the item chosen there into the field. */
	public static JButton createChoiceButton(final StandardForm form, final String id, final WindowPopupProxy selection) {
		JButton button = new JButton("...");
		button.addActionListener(e -> {
			Window window = selection.getWindow();
			if (window instanceof SelectionFrame)
				((SelectionFrame) window).setSelectionDelegate(item -> form.setField(id, item));
			selection.popupWindow();
		});
		return button;
	}
}
