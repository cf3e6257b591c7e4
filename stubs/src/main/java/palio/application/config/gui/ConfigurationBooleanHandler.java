// Stand-in for the palio application framework: a true or false value of the configuration, with default,
// that check boxes and toggle buttons can be bound to.
package palio.application.config.gui;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

public class ConfigurationBooleanHandler {

	private final Configuration.Element element;
	private final String key;
	private final boolean defaultValue;

	public ConfigurationBooleanHandler(Configuration configuration, String key, boolean defaultValue) {
		this.element = configuration.getAnyElement(key);
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public boolean get() {
		String text = element.getText();
		return text.length() == 0 ? defaultValue : Boolean.parseBoolean(text);
	}

	public void set(boolean value) {
		if (value != get() || element.getText().length() == 0)
			element.setText(String.valueOf(value));
	}

	public void addConfigurationListener(ConfigurationListener listener) {
		element.addConfigurationListener(listener);
	}

	/** The button shows the value and sets it. */
	public JToggleButton connect(JToggleButton button) {
		button.setSelected(get());
		button.addItemListener(e -> set(button.isSelected()));
		return button;
	}

	public JCheckBox connect(JCheckBox box) {
		return (JCheckBox) connect((JToggleButton) box);
	}
}
