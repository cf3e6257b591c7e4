// Stand-in for the palio application framework: a dialog around a form, with OK and Cancel.
// OK validates the form and runs the action; a refusal is shown and the dialog stays open.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.form.Form;
import torn.util.ValidationException;

public abstract class StandardFormFrame extends CommonFrame {

	private Form form;

	public StandardFormFrame(String title, int labelWidth) {
		super(title);
	}

	protected abstract Form createForm();

	/** Runs on OK after the form validated; true closes the dialog. */
	protected abstract boolean performAction();

	protected boolean canShowFrame() {
		return true;
	}

	public Form getForm() {
		return form;
	}

	public void setupFrame() {
		form = createForm();
		form.acceptContents();
		JButton ok = new JButton(CommonsLanguage.getText("generics.ok"));
		ok.addActionListener(e -> ok());
		JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancel.addActionListener(e -> close());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(form.getPane());
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
	}

	public void ok() {
		try {
			form.validateContents();
		} catch (ValidationException e) {
			Messages.showErrorMessage(e.getMessage());
			return;
		}
		if (performAction())
			close();
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if (canShowFrame())
			super.show();
	}
}
