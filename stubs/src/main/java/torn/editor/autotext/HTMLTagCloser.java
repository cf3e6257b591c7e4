// Stand-in for the torn framework: once an opening HTML tag is typed to its '>', gives its closing tag.
package torn.editor.autotext;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class HTMLTagCloser implements AutoTextGenerator {

	private static final Pattern OPENING = Pattern.compile("<([A-Za-z][\\w:-]*)(\\s[^<>]*)?>$");
	private static final List<String> EMPTY = Arrays.asList("area", "base", "br", "col", "embed", "hr", "img", "input",
		"link", "meta", "param", "source", "wbr");

	public String getAutoText(Document document, int position) {
		try {
			String before = document.getText(Math.max(0, position - 200), Math.min(position, 200));
			Matcher m = OPENING.matcher(before);
			if (!m.find() || m.group(0).endsWith("/>") || EMPTY.contains(m.group(1).toLowerCase()))
				return null;
			String closing = "</" + m.group(1) + ">";
			String after = document.getText(position, Math.min(closing.length(), document.getLength() - position));
			return after.equalsIgnoreCase(closing) ? null : closing;
		} catch (BadLocationException e) {
			return null;
		}
	}
}
