/*
 * Generates a creation script from a schema, shows it in a modal dialog for editing and runs the
 * edited text on a chosen connector of the session. The constructor does all the work and blocks
 * in setVisible until the dialog closes; when the schema cannot produce a script, it reports the
 * error and returns before anything is shown.
 */
package solvitix.modules.schema;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.modules.schema.sql.GenericDatabaseBuilder;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.schema.SchemaException;

/**
 * Shows the SQL script that creates a schema's database, to be read, changed and executed on a
 * connector of the server; modal, shown by the constructor. A schema that makes no script is told of
 * and no dialog is shown.
 */
public class GenerateScriptDialog extends JDialog {
	
	private final Session session;
	private final JTextArea script = new JTextArea(24, 80);
	private final JComboBox<String> connectors;
	
	public GenerateScriptDialog(Frame owner, DefaultSchemaProject project, SchemaHolder holder) throws OmeaException {
		// The dialog is modal, so setVisible at the end of the constructor returns only after it
		// is closed.
		super(owner, Language.getText("schema.generate.title", holder.toString()), true);
		session = project.getContext().getSession();
		try {
			script.setText(GenericDatabaseBuilder.createScript(holder.getSchema()));
		}
		catch (SchemaException e) {
			Messages.showErrorMessage(Language.getText("schema.generate.error"), e);
			dispose();
			// The field is final and must be assigned on every path, even though it is never used
			// on this one.
			connectors = null;
			return;
		}
		// The connector names are sorted through a TreeSet; with no connectors the box is empty
		// and execute does nothing.
		connectors = new JComboBox<String>(new TreeSet<String>(session.getConnectors().keySet()).toArray(new String[0]));
		script.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JButton execute = new JButton(Language.getText("schema.generate.execute"));
		execute.addActionListener(e -> execute());
		JButton close = new JButton(CommonsLanguage.getText("generics.close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JLabel(Language.getText("schema.generate.connector")));
		buttons.add(connectors);
		buttons.add(execute);
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JScrollPane(script));
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	private void execute() {
		// The null case covers a session with no connectors.
		String connector = (String)connectors.getSelectedItem();
		if (connector == null) return;
		try {
			// Runs the text as it stands in the editor, including the user's changes, not the
			// generated script.
			session.schemaExecute(script.getText(), connector);
			Messages.showInfoMessage(this, Language.getText("schema.generate.executed", connector));
		}
		catch (OmeaException e) {
			Messages.showErrorMessage(e);
		}
	}
}
