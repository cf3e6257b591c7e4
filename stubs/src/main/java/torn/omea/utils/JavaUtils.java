// Stand-in for the torn omea framework: small Java helpers.
package torn.omea.utils;

public class JavaUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
