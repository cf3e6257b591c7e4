// Stand-in for the torn omea framework: helpers over the object models.
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class OmeaModels {

	/** Failed when one failed, waiting when one waits, else ready. */
	public static ObjectTransferModel compoundTransferModels(final ObjectTransferModel... models) {
		final ModelSupport<Object> compound = new ModelSupport<Object>() {
			public ObjectTransferState getObjectTransferState() {
				ObjectTransferState state = ObjectTransferState.READY;
				for (ObjectTransferModel model : models)
					if (model != null && model.getObjectTransferState() != ObjectTransferState.READY && state != ObjectTransferState.FAILED)
						state = model.getObjectTransferState();
				return state;
			}
			public Throwable getTransferError() {
				for (ObjectTransferModel model : models)
					if (model != null && model.getTransferError() != null)
						return model.getTransferError();
				return null;
			}
		};
		for (ObjectTransferModel model : models)
			if (model != null)
				model.addObjectTransferListener(m -> compound.fireTransferStateChanged());
		return compound;
	}

	/** The node and every node under it. */
	public static Collection<Object> getAllDescendants(ObjectTreeModel tree, Object node) {
		List<Object> all = new ArrayList<Object>();
		all.add(node);
		for (int i = 0; i < all.size(); i++)
			for (int j = 0, count = tree.getChildCount(all.get(i)); j < count; j++)
				all.add(tree.getChild(all.get(i), j));
		return all;
	}

	/** Runs once the model is ready: at once when it is. */
	public static void invokeWhenReady(final ObjectTransferModel model, final Runnable ready, Object unused) {
		if (model.getObjectTransferState() == ObjectTransferState.READY) {
			ready.run();
			return;
		}
		model.addObjectTransferListener(new ObjectTransferListener() {
			public void transferStateChanged(ObjectTransferModel source) {
				if (model.getObjectTransferState() == ObjectTransferState.READY) {
					model.removeObjectTransferListener(this);
					ready.run();
				}
			}
		});
	}
}
