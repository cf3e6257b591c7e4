// Stand-in for the torn omea framework: a length of time in milliseconds.
package torn.omea.net;

public class TimePeriod {

	private final int millis;

	public TimePeriod(int millis) {
		this.millis = millis;
	}

	public int getMillis() {
		return millis;
	}
}
