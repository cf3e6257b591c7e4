// Stand-in for the torn framework: the common field validators.
package torn.gui.form;

import palio.application.util.CommonsLanguage;

public class FieldValidators {

	public static FieldValidator notNull() {
		return new FieldValidator() {
			public void validate(FormField field) throws FieldValidationException {
				Object value = field.getContents();
				if (value == null || "".equals(value))
					throw new FieldValidationException(CommonsLanguage.getText("form.field-required", field.getLabel()));
			}
		};
	}

	public static FieldValidator maxChars(final int max) {
		return new FieldValidator() {
			public void validate(FormField field) throws FieldValidationException {
				Object value = field.getContents();
				if (value instanceof String && ((String) value).length() > max)
					throw new FieldValidationException(CommonsLanguage.getText("form.field-too-long", field.getLabel(), max));
			}
		};
	}
}
