// Stand-in for the torn framework: a named value, such as an action's icon.
package torn.util;

public class Property {

	private final String name;
	private final Object value;

	public Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
