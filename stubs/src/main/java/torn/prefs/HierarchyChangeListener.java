// Stand-in for the torn framework: told when a preference of a node or of a node under it changes.
package torn.prefs;

public interface HierarchyChangeListener {

	void hierarchyChanged(PreferenceChangeEvent e);
}
