// Stand-in for the torn framework: an action listener that calls a public method of an object by name.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.MethodInvocation;

public class GenericActionListener implements ActionListener {

	private final MethodInvocation method;

	public GenericActionListener(Object target, String methodName) {
		this.method = new MethodInvocation(target, methodName);
	}

	public void actionPerformed(ActionEvent e) {
		method.invoke();
	}
}
