// Stand-in for the palio application framework: the framework's own texts.
package palio.application.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonsLanguage {

	private static final ResourceBundle texts = ResourceBundle.getBundle("palio.application.util.CommonsLanguage");

	public static String getText(String key) {
		try {
			return texts.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getText(String key, Object... arguments) {
		return MessageFormat.format(getText(key), arguments);
	}
}
