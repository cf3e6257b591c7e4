// Stand-in for the torn framework: the values a function gives for the objects of a set, nulls left out.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;

public class AccessedSetModel<S, V, R> extends AbstractSetModel<R> {

	private final ObjectSetModel<S> source;
	private final ObjectFunctionModel<S, V> function;

	public AccessedSetModel(ObjectSetModel<S> source, ObjectFunctionModel<S, V> function, ObjectSpace space) {
		this.source = source;
		this.function = function;
		source.addObjectSetListener(refresher());
		function.addObjectChangesListener(ObjectChangesListener.<S>onAnyChange(this::refresh));
	}

	@SuppressWarnings("unchecked")
	protected Collection<R> compute() throws Exception {
		List<R> values = new ArrayList<R>();
		for (S object : source.getObjects()) {
			V value = function.getResult(object);
			if (value != null)
				values.add((R) value);
		}
		return values;
	}
}
