// Stand-in for the torn framework: named values of an element or of a schema's implementation.
package torn.schema;

import java.util.List;

import torn.schema.event.PropertiesListener;

public interface Properties {

	boolean containsProperty(String name);

	/** The value; a property given more than once holds a List of its values. */
	Object getValue(String name) throws SchemaException;

	/** The names, in the order the properties were made. */
	List<String> getNames();

	void addPropertiesListener(PropertiesListener listener);

	void removePropertiesListener(PropertiesListener listener);
}
