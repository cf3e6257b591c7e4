// Stand-in for the torn framework: contents that a form refuses.
package torn.util;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
