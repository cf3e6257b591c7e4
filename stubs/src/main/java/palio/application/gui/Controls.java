// Stand-in for the palio application framework: controls over text fields, numeric fields, check boxes and combo boxes.
package palio.application.gui;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import torn.gui.NumericField;

public class Controls {

	public static Control asControl(final JComponent component) {
		final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
		final Runnable changed = () -> {
			for (ChangeListener listener : listeners)
				listener.stateChanged(new ChangeEvent(component));
		};
		if (component instanceof JTextComponent)
			((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changed.run();
				}
				public void removeUpdate(DocumentEvent e) {
					changed.run();
				}
				public void changedUpdate(DocumentEvent e) {
				}
			});
		else if (component instanceof JCheckBox)
			((JCheckBox) component).addItemListener(e -> changed.run());
		else if (component instanceof JComboBox)
			((JComboBox<?>) component).addActionListener(e -> changed.run());
		return new Control() {
			public Component getPane() {
				return component;
			}
			public Object getValue() {
				if (component instanceof NumericField)
					return ((NumericField) component).getNumber();
				if (component instanceof JTextComponent)
					return ((JTextComponent) component).getText();
				if (component instanceof JCheckBox)
					return ((JCheckBox) component).isSelected();
				return ((JComboBox<?>) component).getSelectedItem();
			}
			public void setValue(Object value) {
				if (component instanceof NumericField)
					((NumericField) component).setNumber((Number) value);
				else if (component instanceof JTextComponent)
					((JTextComponent) component).setText(value == null ? "" : value.toString());
				else if (component instanceof JCheckBox)
					((JCheckBox) component).setSelected(Boolean.TRUE.equals(value));
				else
					((JComboBox<?>) component).setSelectedItem(value);
			}
			public void setEnabled(boolean enabled) {
				component.setEnabled(enabled);
			}
			public boolean isEditable() {
				return component instanceof JTextComponent ? ((JTextComponent) component).isEditable() : component.isEnabled();
			}
			public void setEditable(boolean editable) {
				if (component instanceof JTextComponent)
					((JTextComponent) component).setEditable(editable);
				else
					component.setEnabled(editable);
			}
			public void addChangeListener(ChangeListener listener) {
				listeners.add(listener);
			}
		};
	}
}
