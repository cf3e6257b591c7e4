// Stand-in for the torn framework: a set of objects that follows its sources.
package torn.omea.gui.models.sets;

import java.util.Collection;

import torn.omea.gui.models.ObjectTransferModel;

public interface ObjectSetModel<T> extends ObjectTransferModel {

	Collection<T> getObjects();

	boolean contains(Object object);

	int getObjectCount();

	void addObjectSetListener(ObjectSetListener listener);

	void removeObjectSetListener(ObjectSetListener listener);
}
