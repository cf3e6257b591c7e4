// Stand-in for the torn framework: told of items of an edit context that are gone.
package torn.editor.context;

public interface EditContextListener {

	void itemDeleted(EditContextEvent e);
}
