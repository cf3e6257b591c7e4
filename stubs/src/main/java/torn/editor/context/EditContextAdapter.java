// Stand-in for the torn framework: an edit context listener that does nothing.
package torn.editor.context;

public class EditContextAdapter implements EditContextListener {

	public void itemDeleted(EditContextEvent e) {
	}
}
