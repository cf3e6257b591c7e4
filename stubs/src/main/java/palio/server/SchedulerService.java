// Stand-in for the jPALIO server: the scheduler of tasks. Palio code is not executed here, so each active
// task is a thread that waits out its period again and again; GET_STATE gives that thread's state and stack
// (null when none runs), STOP ends it until the task is saved again.
package palio.server;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

class SchedulerService implements StandInServer.Service {

	static final String NAME = "palio.scheduler";

	private final StandInServer server;
	private final Map<String, Thread> running = new HashMap<String, Thread>();

	SchedulerService(StandInServer server) {
		this.server = server;
	}

	public synchronized Object handle(StandInServer.Connection connection, Object message) {
		Object[] request = (Object[]) message;
		Thread task = running.get(connection.instance + "/" + request[1]);
		if ("GET_STATE".equals(request[0]))
			return task == null || !task.isAlive() ? null : new Object[] { task.getState(), task.getStackTrace() };
		if ("STOP".equals(request[0])) {
			if (task != null)
				task.interrupt();
			return StandInServer.CONFIRMATION;
		}
		throw new IllegalArgumentException("unknown request " + request[0]);
	}

	/** Starts a thread for each active task of the instance, anew for a changed one, and ends the others'. */
	synchronized void sync(String instance, Store store, Iterable<Object> changed) {
		for (Object key : changed) {
			Thread old = running.remove(instance + "/" + key);
			if (old != null)
				old.interrupt();
			Map<String, Object> task = store.pool("tasks").get(key);
			if (task != null && Boolean.TRUE.equals(task.get("active")))
				running.put(instance + "/" + key, start(key, (BigInteger) task.get("period")));
		}
	}

	private static Thread start(Object key, final BigInteger period) {
		Thread thread = new Thread("task " + key) {
			public void run() {
				try {
					while (true)
						Thread.sleep(period == null ? 60000 : period.longValue());
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
