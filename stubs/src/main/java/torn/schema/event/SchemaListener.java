// Stand-in for the torn framework: told of the changes of a schema.
package torn.schema.event;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.util.InteractionMode;

public interface SchemaListener {

	void elementAdded(Schema schema, Element element);

	void elementRemoved(Schema schema, Element element);

	void focusChanged(Schema schema);

	void selectionChanged(Schema schema, Element element);

	void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now);
}
