// Stand-in for the palio application framework: the locale of the texts; the designer ships English ones.
package palio.application.util;

import java.util.Locale;

public class LocaleSelection {

	public static void selectLocaleAtStartup() {
		Locale.setDefault(Locale.ENGLISH);
	}
}
