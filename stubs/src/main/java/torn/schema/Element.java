// Stand-in for the torn framework: an element of a schema, a symbol with its properties.
package torn.schema;

import javax.swing.Icon;

public interface Element {

	Properties getProperties();

	Schema getSchema();

	Icon getIcon();
}
