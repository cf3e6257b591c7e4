// Stand-in for the torn framework: text helpers.
package torn.util;

import java.util.ArrayList;
import java.util.List;

public class TextUtils {

	/** Splits at every separator, keeping empty parts. */
	public static String[] split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
			parts.add(text.substring(start, i));
			start = i + 1;
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
