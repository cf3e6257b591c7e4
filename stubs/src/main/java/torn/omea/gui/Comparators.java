// Stand-in for the torn framework: the orderings that models sort with.
package torn.omea.gui;

import java.util.Comparator;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public class Comparators {

	/** Nulls first, texts without regard to case (then with it), other values in their natural order. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final Comparator default_ascending = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			if (a == null || b == null)
				return a == null ? (b == null ? 0 : -1) : 1;
			if (a instanceof String && b instanceof String) {
				int result = ((String) a).compareToIgnoreCase((String) b);
				return result != 0 ? result : ((String) a).compareTo((String) b);
			}
			if (a instanceof Comparable && a.getClass() == b.getClass())
				return ((Comparable) a).compareTo(b);
			return a.toString().compareTo(b.toString());
		}
	};

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final Comparator default_descending = default_ascending.reversed();

	/** Natural order, nulls first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final Comparator comparable = Comparator.nullsFirst(Comparator.naturalOrder());

	/** Orders objects by a function's results. */
	public static Comparator<Object> function(final ObjectFunctionModel<?, ?> key) {
		return new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			public int compare(Object a, Object b) {
				return default_ascending.compare(result(key, a), result(key, b));
			}
		};
	}

	/** The function's result, or null when it has none. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object result(ObjectFunctionModel key, Object object) {
		try {
			return key.getResult(object);
		} catch (ResultUnavailableException e) {
			return null;
		}
	}
}
