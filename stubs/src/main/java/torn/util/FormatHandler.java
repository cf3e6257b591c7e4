// Stand-in for the torn framework: turns values into text and back.
package torn.util;

import java.text.ParseException;

public interface FormatHandler {

	String format(Object value);

	Object parse(String text) throws ParseException;
}
