// Stand-in for the torn omea framework: starting threads.
package torn.omea.utils;

public class Threads {

	public static Thread startAsynchronous(boolean daemon, Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(daemon);
		thread.start();
		return thread;
	}
}
