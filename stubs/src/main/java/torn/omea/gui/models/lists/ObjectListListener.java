// Stand-in for the torn framework: told when a list's objects or their order change.
package torn.omea.gui.models.lists;

public interface ObjectListListener {

	void listChanged();
}
