// Stand-in for the torn omea framework: an object that does not exist.
package torn.omea.framework.errors;

public class OmeaObjectDoesNotExistException extends OmeaObjectUnavailableException {

	public OmeaObjectDoesNotExistException(String message) {
		super(message);
	}
}
