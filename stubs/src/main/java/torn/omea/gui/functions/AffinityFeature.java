// Stand-in for the torn framework: whether an object is in a set.
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.ObjectSetModel;

public class AffinityFeature<T> extends DynamicFunction<T, Boolean> {

	private final ObjectSetModel<T> set;

	public AffinityFeature(ObjectSetModel<T> set) {
		this.set = set;
		set.addObjectSetListener(this::allObjectsChanged);
	}

	public ObjectSpace getParameterSpace() {
		return Spaces.anything;
	}

	public Boolean getResult(T object) {
		return set.contains(object);
	}
}
