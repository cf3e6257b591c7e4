// Stand-in for the torn framework: a set that shows another set, which can be changed.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.Collections;

import torn.omea.gui.ObjectSpace;

public class RedirectedSetModel<T> extends AbstractSetModel<T> {

	private final ObjectSetListener<T> refresher = refresher();
	private ObjectSetModel<T> model;

	public RedirectedSetModel(ObjectSpace space) {
	}

	public void setModel(ObjectSetModel<T> model) {
		if (this.model != null)
			this.model.removeObjectSetListener(refresher);
		this.model = model;
		model.addObjectSetListener(refresher);
		refresh();
	}

	protected Collection<T> compute() {
		return model == null ? Collections.<T>emptyList() : model.getObjects();
	}
}
