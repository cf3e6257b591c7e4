// Stand-in for the palio application framework: the formats of dates and times.
package palio.application.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DataFormats {

	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static final DateFormat shortTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
