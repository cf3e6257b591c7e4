// Stand-in for the torn framework: edits the item a selector hands it.
package torn.omea.gui.editors;

import java.awt.Component;

import torn.util.VetoException;

public interface Editor {

	Component getPane();

	void startEditing(Object item);

	void stopEditing();

	void cancelEditing() throws VetoException;
}
