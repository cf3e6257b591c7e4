// Stand-in for the torn omea framework: gathers the objects added within a delay after the first one,
// then hands them to the task on a thread of its own.
package torn.omea.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TimeoutExecutor {

	/** What is done with the objects gathered. */
	public interface Task {
		void performObjects(Collection objects) throws Throwable;
	}

	private final long delay;
	private final Task task;
	private List<Object> waiting;

	public TimeoutExecutor(long delay, Task task) {
		this.delay = delay;
		this.task = task;
	}

	public synchronized void addObject(Object object) {
		if (waiting == null) {
			waiting = new ArrayList<Object>();
			Threads.startAsynchronous(true, this::perform);
		}
		waiting.add(object);
	}

	private void perform() {
		List<Object> objects;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			objects = waiting;
			waiting = null;
		}
		try {
			task.performObjects(objects);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
