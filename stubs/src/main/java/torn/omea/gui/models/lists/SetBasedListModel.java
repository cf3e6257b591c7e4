// Stand-in for the torn framework: the objects of a set, sorted by a function's values.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.sets.ObjectSetModel;

public class SetBasedListModel<T> extends AbstractListModel<T> {

	private final ObjectSetModel<T> set;
	private final Comparator<Object> order;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SetBasedListModel(ObjectSetModel<T> set, ObjectFunctionModel<T, ?> sortKey, final Comparator comparator) {
		this.set = set;
		this.order = (a, b) -> comparator.compare(Comparators.result(sortKey, a), Comparators.result(sortKey, b));
		set.addObjectSetListener(this::refresh);
		((ObjectFunctionModel) sortKey).addObjectChangesListener(refresher());
	}

	protected List<T> compute() {
		List<T> objects = new ArrayList<T>(set.getObjects());
		objects.sort(order);
		return objects;
	}

	public ObjectTransferState getObjectTransferState() {
		return set.getObjectTransferState();
	}

	public Throwable getTransferError() {
		return set.getTransferError();
	}
}
