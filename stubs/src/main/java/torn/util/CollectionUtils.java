// Stand-in for the torn framework: array helpers.
package torn.util;

public class CollectionUtils {

	/** The index of the first element equal to the object, or -1. */
	public static int indexOf(Object[] array, Object object) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == null ? object == null : array[i].equals(object))
				return i;
		return -1;
	}
}
