// Stand-in for the torn omea framework: an object that cannot be read.
package torn.omea.framework.errors;

public class OmeaObjectUnavailableException extends OmeaException {

	public OmeaObjectUnavailableException(String message) {
		super(message);
	}
}
