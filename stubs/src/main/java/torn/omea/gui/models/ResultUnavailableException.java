// Stand-in for the torn framework: a function value that cannot be had.
package torn.omea.gui.models;

public class ResultUnavailableException extends Exception {

	/** Why the value cannot be had. */
	public enum Variant {
		NO_ACCESS
	}

	public ResultUnavailableException(Throwable cause) {
		super(cause);
	}

	public ResultUnavailableException(Variant variant, Throwable cause) {
		super(cause);
	}
}
