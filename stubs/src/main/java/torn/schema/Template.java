// Stand-in for the torn framework: a named list of the properties that the boxes of a schema show
// under their names.
package torn.schema;

import java.util.Arrays;
import java.util.List;

public class Template {

	private final String name;
	private final List<String> shown;

	public Template(String name, String... shown) {
		this.name = name;
		this.shown = Arrays.asList(shown);
	}

	public String getName() {
		return name;
	}

	public boolean shows(String property) {
		return shown.contains(property);
	}

	public String toString() {
		return name;
	}
}
