// Stand-in for the torn framework: an action given its name, its properties and, last, the function it
// invokes with no arguments.
package torn.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import torn.util.Function;
import torn.util.Property;

public class GenericAction extends AbstractAction {

	private final Function body;

	public GenericAction(String name, Object... propertiesAndBody) {
		super(name);
		for (int i = 0; i < propertiesAndBody.length - 1; i++)
			putValue(((Property) propertiesAndBody[i]).getName(), ((Property) propertiesAndBody[i]).getValue());
		body = (Function) propertiesAndBody[propertiesAndBody.length - 1];
	}

	public void actionPerformed(ActionEvent e) {
		body.invoke();
	}
}
