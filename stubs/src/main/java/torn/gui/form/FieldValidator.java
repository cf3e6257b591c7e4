// Stand-in for the torn framework: checks one field's value.
package torn.gui.form;

public interface FieldValidator {

	void validate(FormField field) throws FieldValidationException;
}
