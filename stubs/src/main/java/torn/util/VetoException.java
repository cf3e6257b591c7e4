// Stand-in for the torn framework: a refused change of selection or editing state.
package torn.util;

public class VetoException extends Exception {

	public VetoException(String message) {
		super(message);
	}
}
