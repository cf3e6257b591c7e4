// Stand-in for the torn framework: the plain format handlers.
package torn.util;

import java.text.ParseException;

public class FormatHandlers {

	public static FormatHandler stringFormatHandler() {
		return new FormatHandler() {
			public String format(Object value) {
				return value == null ? "" : value.toString();
			}
			public Object parse(String text) {
				return text == null || text.length() == 0 ? null : text;
			}
		};
	}

	public static FormatHandler integerFormatHandler() {
		return new FormatHandler() {
			public String format(Object value) {
				return value == null ? "" : value.toString();
			}
			public Object parse(String text) throws ParseException {
				if (text == null || text.trim().length() == 0)
					return null;
				try {
					return Integer.valueOf(text.trim());
				} catch (NumberFormatException e) {
					throw new ParseException(text, 0);
				}
			}
		};
	}
}
