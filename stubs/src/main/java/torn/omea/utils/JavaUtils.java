// Stand-in for the torn omea framework: small Java helpers.
package torn.omea.utils;

public class JavaUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Whether the passwords are the same, an empty one being none. */
	public static boolean comparePasswords(String a, String b) {
		return (isEmpty(a) ? "" : a).equals(isEmpty(b) ? "" : b);
	}
}
