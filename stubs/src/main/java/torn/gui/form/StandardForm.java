// Stand-in for the torn framework: a form laid out as labelled rows, one field a row. Its listeners hear
// of each field added and of each value changed, by the user or by the program.
package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import torn.gui.DataModels;
import torn.gui.NumericField;
import torn.util.NumberRange;
import torn.util.ValidationException;

public class StandardForm implements Form {

	/** The style of a string field that hides what is typed. */
	public static final int PASSWORD = 1;

	private final Map<String, FormField> fields = new LinkedHashMap<String, FormField>();
	private final List<FormListener> listeners = new CopyOnWriteArrayList<FormListener>();
	private final JPanel pane = new JPanel(new GridBagLayout());
	private int row = 0;
	private int programChanges = 0;
	private String defaultField;

	public StandardForm() {
	}

	public StandardForm(FlowFormLayout layout) {
	}

	public JComponent getPane() {
		return pane;
	}

	public Collection<String> getFields() {
		return fields.keySet();
	}

	public FormField getFormField(Object id) {
		FormField field = fields.get(id);
		if (field == null)
			throw new IllegalArgumentException("no field " + id);
		return field;
	}

	public Object getField(Object id) {
		return getFormField(id).getContents();
	}

	public void setField(String id, Object value) {
		programChanges++;
		try {
			getFormField(id).setContents(value);
		} finally {
			programChanges--;
		}
		fire(id, false);
	}

	public void acceptContents() {
		fire(FormEvent.ALL_FIELDS, false);
	}

	public void addFormListener(FormListener listener) {
		listeners.add(listener);
	}

	private void fire(Object id, boolean user) {
		FormEvent event = new FormEvent(id, user);
		for (FormListener listener : listeners)
			listener.dataChanged(event);
	}

	/** The user changed the field, unless the program is setting it. */
	private void edited(String id) {
		if (programChanges == 0)
			fire(id, true);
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

	public void setDefaultField(String id) {
		defaultField = id;
	}

	public void focusDefaultField() {
		if (defaultField != null && getFormField(defaultField).getComponent() != null)
			getFormField(defaultField).getComponent().requestFocusInWindow();
	}

	public void setFieldEnabled(String id, boolean enabled) {
		JComponent component = getFormField(id).getComponent();
		if (component != null)
			component.setEnabled(enabled);
	}

	public void setFieldEditable(String id, boolean editable) {
		JComponent component = getFormField(id).getComponent();
		if (component instanceof JTextComponent)
			((JTextComponent) component).setEditable(editable);
		else if (component != null)
			component.setEnabled(editable);
	}

	public void setEditable(boolean editable) {
		for (String id : fields.keySet())
			setFieldEditable(id, editable);
	}

	public void setFieldToolTipText(String id, String text) {
		JComponent component = getFormField(id).getComponent();
		if (component != null)
			component.setToolTipText(text);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setRendererForField(String id, ListCellRenderer renderer) {
		JComponent component = getFormField(id).getComponent();
		JComboBox combo = component instanceof JComboBox ? (JComboBox) component : findCombo(component);
		if (combo != null)
			combo.setRenderer(renderer);
	}

	@SuppressWarnings("rawtypes")
	private static JComboBox findCombo(JComponent component) {
		if (component != null)
			for (Component child : component.getComponents())
				if (child instanceof JComboBox)
					return (JComboBox) child;
		return null;
	}

	//--- fields

	private void listen(final String id, JTextComponent text) {
		text.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited(id);
			}
			public void removeUpdate(DocumentEvent e) {
				edited(id);
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void addTextField(String id, String label, final JTextComponent text, JComponent shown) {
		listen(id, text);
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return shown;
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

	public void addStringField(String id, String label) {
		addStringField(id, label, 0);
	}

	/** A text field; the style PASSWORD hides what is typed, other values ask a plain field. */
	public void addStringField(String id, String label, int style) {
		JTextField text = style == PASSWORD ? new JPasswordField(20) : new JTextField(20);
		addTextField(id, label, text, text);
	}

	/** A text field with a list of suggestions to choose from, which may be typed over. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addStringField(final String id, String label, ListModel suggestions, Object unused, int style) {
		final JComboBox combo = new JComboBox(DataModels.createComboBoxModel(suggestions));
		combo.setEditable(true);
		combo.setSelectedItem(null);
		listen(id, (JTextComponent) combo.getEditor().getEditorComponent());
		combo.addActionListener(e -> edited(id));
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return combo;
			}
			public Object getContents() {
				Object value = combo.isPopupVisible() ? combo.getSelectedItem() : combo.getEditor().getItem();
				return value == null || "".equals(value) ? null : value.toString();
			}
			public void setContents(Object value) {
				combo.setSelectedItem(value);
				combo.getEditor().setItem(value);
			}
		});
	}

	public void addTextAreaField(String id, String label, int rows) {
		JTextArea area = new JTextArea(rows, 30);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		addTextField(id, label, area, new JScrollPane(area));
	}

	public void addTextAreaField(String id, String label, int rows, int columns) {
		addTextAreaField(id, label, rows);
	}

	public void addYesNoField(final String id, String label) {
		final JCheckBox box = new JCheckBox();
		box.addItemListener(e -> edited(id));
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return box;
			}
			public Object getContents() {
				return box.isSelected();
			}
			public void setContents(Object value) {
				box.setSelected(Boolean.TRUE.equals(value));
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addChoiceField(final String id, String label, ComboBoxModel items) {
		addChoiceField(id, label, new JComboBox(items), null);
	}

	/** A choice of the combo's items, with a component beside it, such as a button that chooses in a window. */
	@SuppressWarnings("rawtypes")
	public void addChoiceField(final String id, String label, final JComboBox combo, Component beside) {
		combo.addActionListener(e -> edited(id));
		final JComponent shown = beside == null ? combo : new JPanel(new BorderLayout(2, 0));
		if (beside != null) {
			shown.add(combo);
			shown.add(beside, BorderLayout.EAST);
		}
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return shown;
			}
			public Object getContents() {
				return combo.getSelectedItem();
			}
			public void setContents(Object value) {
				combo.setSelectedItem(value);
			}
		});
	}

	public void addNumericField(String id, String label, Class<? extends Number> numberClass, int columns) {
		addNumericField(id, label, numberClass, null, columns);
	}

	/** A number, kept within the range when one is given. */
	public void addNumericField(final String id, String label, Class<? extends Number> numberClass, final NumberRange range, int columns) {
		final NumericField number = new NumericField(numberClass);
		if (columns > 0)
			number.setColumns(columns);
		listen(id, number);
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
		if (range != null)
			addFieldValidator(id, field -> {
				if (field.getContents() != null && !range.contains((Number) field.getContents()))
					throw new FieldValidationException(palio.application.util.CommonsLanguage.getText("form.field-out-of-range", field.getLabel(), range));
			});
	}

	/** A date typed in the format; a text that does not parse is refused. */
	public void addTimestampField(final String id, String label, final DateFormat format) {
		final JTextField text = new JTextField(16);
		listen(id, text);
		addField(new FormField(id, label) {
			public JComponent getComponent() {
				return text;
			}
			public Object getContents() {
				try {
					return text.getText().trim().length() == 0 ? null : format.parse(text.getText().trim());
				} catch (ParseException e) {
					return text.getText();
				}
			}
			public void setContents(Object value) {
				text.setText(value == null ? "" : format.format(value));
			}
		});
		addFieldValidator(id, field -> {
			if (field.getContents() instanceof String)
				throw new FieldValidationException(palio.application.util.CommonsLanguage.getText("form.field-not-date", field.getLabel()));
		});
	}

	public void addSimpleDateField(String id, String label, DateFormat format, int columns) {
		addTimestampField(id, label, format);
	}

	/** A value kept by the form and not shown. */
	public void addInvisibleField(String id) {
		addField(new FormField(id, null) {
			private Object value;

			public JComponent getComponent() {
				return null;
			}
			public Object getContents() {
				return value;
			}
			public void setContents(Object value) {
				this.value = value;
			}
		});
	}

	public void addBevelSeparator() {
		GridBagConstraints c = constraints(0);
		c.gridwidth = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pane.add(new JSeparator(), c);
	}

	/** The stand-in gives each field a row of its own already. */
	public void nextLine() {
	}

	private GridBagConstraints constraints(int column) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = column == 0 ? row++ : row - 1;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		return c;
	}

	/** Adds a field, shown in a row of its own under its label. */
	protected void addField(FormField field) {
		fields.put(field.getId(), field);
		JComponent component = field.getComponent();
		if (component != null) {
			pane.add(new JLabel(field.getLabel() == null ? "" : field.getLabel()), constraints(0));
			GridBagConstraints c = constraints(1);
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			pane.add(component, c);
		}
		FormEvent event = new FormEvent(field.getId(), false);
		for (FormListener listener : listeners)
			listener.fieldAdded(event);
	}
}
