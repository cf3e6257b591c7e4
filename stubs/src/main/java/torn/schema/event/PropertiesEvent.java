// Stand-in for the torn framework: a property of an owner (an element) changed.
package torn.schema.event;

import java.util.EventObject;

public class PropertiesEvent extends EventObject {

	private final String property;

	public PropertiesEvent(Object owner, String property) {
		super(owner);
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
