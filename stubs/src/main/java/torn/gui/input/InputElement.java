// Stand-in for the torn framework: a component that asks for one value.
package torn.gui.input;

import javax.swing.JComponent;

public interface InputElement {

	JComponent getComponent();

	Object getValue();

	void setValue(Object value);
}
