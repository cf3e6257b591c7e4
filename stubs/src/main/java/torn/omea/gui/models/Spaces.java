// Stand-in for the torn framework: the common object spaces.
package torn.omea.gui.models;

import torn.omea.gui.ObjectSpace;

public class Spaces {

	public static final ObjectSpace anything = new ObjectSpace() {
		public boolean contains(Object object) {
			return true;
		}
	};

	public static <T> ObjectSpace javaClass(final Class<T> type) {
		return new ObjectSpace() {
			public boolean contains(Object object) {
				return type.isInstance(object);
			}
		};
	}
}
