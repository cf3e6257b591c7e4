// Stand-in for the torn framework: lists made from sets, from other lists and from one object.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.sets.ObjectSetModel;

public class Lists {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ObjectListModel set(ObjectSetModel set, ObjectFunctionModel sortKey, Comparator comparator) {
		return new SetBasedListModel(set, sortKey, comparator);
	}

	/** The lists one after another. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ObjectListModel compound(final ObjectListModel[] lists) {
		final AbstractListModel<Object> compound = new AbstractListModel<Object>() {
			protected List<Object> compute() {
				List<Object> all = new ArrayList<Object>();
				for (ObjectListModel list : lists)
					for (int i = 0; i < list.getObjectCount(); i++)
						all.add(list.getObject(i));
				return all;
			}
		};
		for (ObjectListModel list : lists)
			list.addObjectListListener(compound::refresh);
		return compound;
	}

	public static ObjectListModel singleton(final Object object) {
		return new AbstractListModel<Object>() {
			protected List<Object> compute() {
				return Collections.singletonList(object);
			}
		};
	}
}
