// Stand-in for the torn framework: a diagram, a collection of elements with properties.
package torn.schema;

import java.util.Collection;

import torn.schema.event.SchemaListener;

public interface Schema {

	Collection<Element> getElements();

	/** The element the user picked last, or null. */
	Element getActiveElement();

	void addSchemaListener(SchemaListener listener);

	void removeSchemaListener(SchemaListener listener);
}
