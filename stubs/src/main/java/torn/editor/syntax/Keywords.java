// Stand-in for the torn framework: a set of words looked up in character arrays.
package torn.editor.syntax;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Keywords {

	private final boolean caseSensitive;
	private final Set<String> words = new HashSet<String>();

	public Keywords(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void put(String word) {
		words.add(caseSensitive ? word : word.toLowerCase(Locale.ROOT));
	}

	public boolean isKeyword(char[] a, int offset, int length) {
		String word = new String(a, offset, length);
		return words.contains(caseSensitive ? word : word.toLowerCase(Locale.ROOT));
	}
}
