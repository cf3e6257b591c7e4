// Stand-in for the torn framework: an action given its name, properties and the function it runs.
package torn.gui;

import java.awt.event.ActionEvent;

import torn.util.Function;
import torn.util.Property;

public class GenericAction extends ExtendedAction {

	private final Function function;

	public GenericAction(String name, Function function) {
		super(name);
		this.function = function;
	}

	public GenericAction(String name, Property property, Function function) {
		super(name, property);
		this.function = function;
	}

	public GenericAction(String name, Property first, Property second, Property third, Function function) {
		super(name, first, second, third);
		this.function = function;
	}

	public void actionPerformed(ActionEvent e) {
		function.invoke();
	}
}
