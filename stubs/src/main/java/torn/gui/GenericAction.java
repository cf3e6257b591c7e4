// Stand-in for the torn framework: an action that calls a function.
package torn.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import torn.util.Function;

public class GenericAction extends AbstractAction {

	private final Function function;

	public GenericAction(String name, Function function) {
		super(name);
		this.function = function;
	}

	public void actionPerformed(ActionEvent e) {
		function.invoke();
	}
}
