// Stand-in for the torn framework: a file whose content is not in the format expected.
package torn.util;

public class FileFormatException extends Exception {

	public FileFormatException(String message) {
		super(message);
	}
}
