// Stand-in for the torn omea framework: work done on a thread of its own, which can be cancelled.
package torn.omea.utils;

public abstract class BackgroundProcess {

	/** Thrown by the work when it sees that it was cancelled. */
	public static class CanceledException extends Exception {
	}

	private final String name;
	private volatile boolean canceled;

	protected BackgroundProcess(String name) {
		this.name = name;
	}

	public abstract void performProcess() throws CanceledException;

	public void start() {
		Thread thread = new Thread(name) {
			public void run() {
				try {
					performProcess();
				} catch (CanceledException e) {
					// the work stopped as asked
				} finally {
					processFinished();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Called on the process's thread once the work has ended. */
	protected void processFinished() {
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
