// Stand-in for the torn omea framework: a background thread of the application.
package torn.omea.utils;

public class TraceableThread extends Thread {

	public TraceableThread() {
		setDaemon(true);
	}
}
