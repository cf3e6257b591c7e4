// Stand-in for the torn framework: a form laid out as labelled rows.
package torn.gui.form;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import torn.gui.NumericField;
import torn.util.ValidationException;

public class StandardForm implements Form {

	/** The style of a string field that hides what is typed. */
	public static final int PASSWORD = 1;

	private final Map<String, FormField> fields = new LinkedHashMap<String, FormField>();
	private final JPanel pane = new JPanel(new GridBagLayout());
	private int row = 0;

	public StandardForm() {
	}

	public JComponent getPane() {
		return pane;
	}

	public Collection<String> getFields() {
		return fields.keySet();
	}

	public FormField getFormField(String id) {
		FormField field = fields.get(id);
		if (field == null)
			throw new IllegalArgumentException("no field " + id);
		return field;
	}

	public Object getField(String id) {
		return getFormField(id).getContents();
	}

	public void setField(String id, Object value) {
		getFormField(id).setContents(value);
	}

	public void acceptContents() {
		// the stand-in keeps no record of modified fields
	}

	public void addFieldValidator(String id, FieldValidator validator) {
		getFormField(id).validators.add(validator);
	}

	public void validateContents() throws ValidationException {
		for (FormField field : fields.values())
			for (FieldValidator validator : field.validators)
				try {
					validator.validate(field);
				} catch (FieldValidationException e) {
					if (field.getComponent() != null)
						field.getComponent().requestFocusInWindow();
					throw new ValidationException(e.getMessage());
				}
	}

	/** A text field; the style PASSWORD hides what is typed, other values ask a plain field. */
	public void addStringField(String id, String label, int style) {
		final JTextField text = style == PASSWORD ? new JPasswordField(20) : new JTextField(20);
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return text;
			}
			public Object getContents() {
				String value = text.getText();
				return value.length() == 0 ? null : value;
			}
			public void setContents(Object value) {
				text.setText(value == null ? "" : value.toString());
			}
		});
	}

	public void addNumericField(String id, String label, Class<? extends Number> numberClass, int columns) {
		final NumericField number = new NumericField(numberClass);
		if (columns > 0)
			number.setColumns(columns);
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return number;
			}
			public Object getContents() {
				return number.getNumber();
			}
			public void setContents(Object value) {
				number.setNumber((Number) value);
			}
		});
	}

	/** Adds a field, shown in a row of its own under its label. */
	protected void addField(FormField field) {
		fields.put(field.getId(), field);
		JComponent component = field.getComponent();
		if (component == null)
			return;
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		pane.add(new JLabel(field.getLabel()), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pane.add(component, c);
	}
}
