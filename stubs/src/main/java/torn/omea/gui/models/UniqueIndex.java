// Stand-in for the torn framework: finds the object of a set whose function value is the given one.
package torn.omea.gui.models;

import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.sets.ObjectSetModel;

public class UniqueIndex<T, K> {

	private final ObjectSetModel<T> set;
	private final ObjectFunctionModel<T, K> function;

	public UniqueIndex(ObjectSetModel<T> set, ObjectFunctionModel<T, K> function, ObjectSpace space) {
		this.set = set;
		this.function = function;
	}

	/** The object with the value, or null. */
	public T getObjectForValue(K value) {
		for (T object : set.getObjects())
			if (value != null && value.equals(Comparators.result(function, object)))
				return object;
		return null;
	}

	public boolean contains(K value) {
		return getObjectForValue(value) != null;
	}
}
