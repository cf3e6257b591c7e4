// Stand-in for the torn framework: a function value that cannot be had.
package torn.omea.gui.models;

public class ResultUnavailableException extends Exception {

	public ResultUnavailableException(Throwable cause) {
		super(cause);
	}
}
