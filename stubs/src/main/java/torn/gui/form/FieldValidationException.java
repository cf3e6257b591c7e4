// Stand-in for the torn framework: a field value that a validator refuses.
package torn.gui.form;

public class FieldValidationException extends Exception {

	public FieldValidationException(String message) {
		super(message);
	}
}
