// Stand-in for the torn framework: a set model over a Java set that its owner changes.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import torn.omea.gui.ObjectSpace;

public class WrappedSetModel<T> extends AbstractSetModel<T> {

	private final Set<T> wrapped;

	public WrappedSetModel(ObjectSpace space, Set<T> wrapped) {
		this.wrapped = wrapped;
	}

	protected Collection<T> compute() {
		return new ArrayList<T>(wrapped);
	}
}
