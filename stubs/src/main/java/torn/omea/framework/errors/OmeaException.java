// Stand-in for the torn omea framework: a failure of the data layer or of a server call.
package torn.omea.framework.errors;

public class OmeaException extends Exception {

	public OmeaException(String message) {
		super(message);
	}

	public OmeaException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
