// Stand-in for the torn omea framework: whether debugging output is wanted (system property torn.debug).
package torn.omea.utils;

public class DebugUtils {

	public static boolean isDebugEnabled() {
		return Boolean.getBoolean("torn.debug");
	}
}
