// Stand-in for the torn framework: the objects of one set that another set lacks.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DifferenceSetModel<T> extends AbstractSetModel<T> {

	private final ObjectSetModel<T> all, less;

	public DifferenceSetModel(ObjectSetModel<T> all, ObjectSetModel<T> less) {
		this.all = all;
		this.less = less;
		all.addObjectSetListener(refresher());
		less.addObjectSetListener(refresher());
	}

	protected Collection<T> compute() {
		List<T> left = new ArrayList<T>(all.getObjects());
		left.removeAll(less.getObjects());
		return left;
	}
}
