// Stand-in for the torn framework: what a schema asks of the project it belongs to.
package torn.schema;

import java.util.Collection;

public interface SchemaProject {

	/** The open libraries: the symbols a schema's elements may be. */
	Collection<SymbolLibrary> getLibraries();

	/** The user picked the element in its schema. */
	void selectElement(Element element);

	Schema getSelectedSchema();
}
