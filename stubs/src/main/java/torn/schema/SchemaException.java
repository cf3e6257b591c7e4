// Stand-in for the torn framework: a schema or its text cannot be what is asked.
package torn.schema;

public class SchemaException extends Exception {

	public SchemaException(String message) {
		super(message);
	}
}
