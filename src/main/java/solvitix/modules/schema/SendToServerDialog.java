/*
 * Asks for the name and version under which a schema is sent to the server's repository. The
 * constructor proposes values, builds the form and, because the dialog is modal, blocks in
 * setVisible until it is disposed. OK runs send, which requires both fields and hands the trimmed
 * values to the subclass's sendToServer; the dialog closes only when that returns without an
 * exception.
 */
package solvitix.modules.schema;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import pl.com.torn.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;
import torn.schema.SchemaException;

/**
 * Asks the name and the version under which a schema is sent to the server's repository, and sends it;
 * modal, shown by the constructor. A repository schema keeps its name and gets the version after the
 * newest the project knows of; a schema from disc is named after its file.
 */
public abstract class SendToServerDialog extends JDialog {
	
	private final JTextField name = new JTextField(20);
	private final JTextField version = new JTextField(20);
	
	public SendToServerDialog(Frame owner, DefaultSchemaProject project, SchemaHolder holder) {
		super(owner, Language.getText("schema.file.send-to-server"), true);
		// For a repository schema, the loop keeps the highest version among the project's holders
		// with the same code. For example, with 1.0.2 and 1.1.0 loaded, newest becomes 1.1.0.
		if (holder.getDbFile() != null) {
			String newest = holder.getDbFile().getVersion();
			for (SchemaHolder another : project.getSchemas().getObjects())
				if (another.getDbFile() != null && another.getDbFile().getCode().equals(holder.getDbFile().getCode()) && 
						VersionUtils.compareVersions(newest, another.getDbFile().getVersion()) < 0)
					newest = another.getDbFile().getVersion();
			name.setText(holder.getDbFile().getCode());
			// The newest version is decoded to a number, one is added and it is encoded again,
			// giving the version after it.
			version.setText(VersionUtils.encodeVersion(VersionUtils.decodeVersion(newest) + 1));
		}
		else {
			// A disc schema is named after its file without a trailing ".sc", so "orders.sc" gives
			// "orders". A new schema starts with an empty name, which send refuses until it is
			// filled.
			name.setText(holder.getFile() == null ? "" : holder.getFile().getName().replaceFirst("\\.sc$", ""));
			version.setText("1.0.0");
		}
		// The grid has two columns: labels on the left, fields on the right, with 6-pixel gaps.
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.add(new JLabel(Language.getText("schema.send.name")));
		fields.add(name);
		fields.add(new JLabel(Language.getText("schema.send.version")));
		fields.add(version);
		JButton ok = new JButton(CommonsLanguage.getText("generics.ok"));
		ok.addActionListener(e -> send());
		JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(fields);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
		// Because the dialog is modal, this call returns only after OK succeeds or Cancel disposes
		// it.
		setVisible(true);
	}
	
	private void send() {
		// A field holding only spaces counts as empty.
		if (JavaUtils.isEmpty(name.getText().trim()) || JavaUtils.isEmpty(version.getText().trim())) {
			Messages.showErrorMessage(Language.getText("schema.send.required"));
			return;
		}
		try {
			// Any failure is shown and the dialog stays open, so the user can correct the values
			// and try again.
			sendToServer(name.getText().trim(), version.getText().trim());
			dispose();
		}
		catch (Exception e) {
			Messages.showErrorMessage(e);
		}
	}
	
	/**
	 * The subclass sends the schema under these trimmed, non-empty values.
	 */
	public abstract void sendToServer(String schemaName, String schemaVersion) 
		throws SchemaException, IOException, OmeaException;
}
