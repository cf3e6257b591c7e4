// Stand-in for the torn framework: array helpers.
package torn.util;

import java.util.Arrays;

public class CollectionUtils {

	public static boolean contains(Object[] array, Object item) {
		return Arrays.asList(array).contains(item);
	}

	/** The items of a, then those of b; a null array counts as empty. */
	public static Object[] join(Object[] a, Object[] b) {
		a = a == null ? new Object[0] : a;
		b = b == null ? new Object[0] : b;
		Object[] joined = Arrays.copyOf(a, a.length + b.length, Object[].class);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	/** The index of the first element equal to the object, or -1. */
	public static int indexOf(Object[] array, Object object) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == null ? object == null : array[i].equals(object))
				return i;
		return -1;
	}
}
