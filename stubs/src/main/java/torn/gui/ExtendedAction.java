// Stand-in for the torn framework: an action given its name and properties (SmallIcon, MenuItemIcon,
// ShortDescription and the other Action keys).
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

public abstract class ExtendedAction extends AbstractAction {

	public ExtendedAction(Property... properties) {
		for (Property property : properties)
			putValue(property.getName(), property.getValue());
	}

	public ExtendedAction(String name, Property... properties) {
		this(properties);
		putValue(NAME, name);
	}
}
