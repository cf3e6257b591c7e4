// Stand-in for the palio application framework: a control bound to the text of a configuration element.
package palio.application.config.gui;

import java.awt.Component;
import java.text.ParseException;

import palio.application.config.Configuration;
import palio.application.gui.Control;

import torn.util.FormatHandler;

public class XMLControl {

	private final Control control;
	private final FormatHandler format;
	private final Object defaultValue;
	private Configuration.Element element;
	private boolean showing;

	XMLControl(Control control, FormatHandler format, Object defaultValue) {
		this.control = control;
		this.format = format;
		this.defaultValue = defaultValue;
		control.addChangeListener(e -> store());
		setElement(null);
	}

	public Component getPane() {
		return control.getPane();
	}

	/** Shows the element's value, or the default for an empty one; null leaves the control empty and disabled. */
	public void setElement(Configuration.Element element) {
		this.element = element;
		showing = true;
		try {
			Object value = null;
			if (element != null)
				try {
					value = element.getText().length() == 0 ? defaultValue : format.parse(element.getText());
				} catch (ParseException e) {
					value = defaultValue;
				}
			control.setValue(value);
			control.setEnabled(element != null);
		} finally {
			showing = false;
		}
	}

	private void store() {
		if (showing || element == null)
			return;
		Object value = control.getValue();
		String text = value == null ? "" : format.format(value);
		if (!text.equals(element.getText()))
			element.setText(text == null ? "" : text);
	}
}
