// Stand-in for the palio application framework: a component seen as a value holder.
package palio.application.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface Control {

	Component getPane();

	Object getValue();

	void setValue(Object value);

	void setEnabled(boolean enabled);

	boolean isEditable();

	void setEditable(boolean editable);

	void addChangeListener(ChangeListener listener);
}
