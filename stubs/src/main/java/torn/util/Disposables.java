// Stand-in for the torn framework: a list of disposables released together.
package torn.util;

import java.util.ArrayList;
import java.util.List;

public class Disposables implements Disposable {

	private final List<Disposable> items = new ArrayList<Disposable>();

	public synchronized void add(Disposable item) {
		items.add(item);
	}

	public void disposeAll() {
		List<Disposable> all;
		synchronized (this) {
			all = new ArrayList<Disposable>(items);
			items.clear();
		}
		for (int i = all.size() - 1; i >= 0; i--)
			all.get(i).dispose();
	}

	public void dispose() {
		disposeAll();
	}
}
