// Stand-in for the torn framework: an element of a DefaultSchema: its symbol and its properties.
package torn.schema.util;

import javax.swing.Icon;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;

public class DefaultElement implements Element {

	private final DefaultSchema schema;
	private final String symbol;
	private final DefaultProperties properties = new DefaultProperties(this);

	DefaultElement(DefaultSchema schema, String symbol) {
		this.schema = schema;
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public DefaultProperties getProperties() {
		return properties;
	}

	public Schema getSchema() {
		return schema;
	}

	public Icon getIcon() {
		return null;
	}
}
