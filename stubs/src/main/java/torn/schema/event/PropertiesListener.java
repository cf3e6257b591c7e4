// Stand-in for the torn framework: told of the changes of properties.
package torn.schema.event;

public interface PropertiesListener {

	void propertyChanged(PropertiesEvent e);

	void propertyAdded(PropertiesEvent e);

	void propertyRemoved(PropertiesEvent e);

	void propertiesChanged(PropertiesEvent e);
}
