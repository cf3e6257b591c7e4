// Stand-in for the torn framework: told when a preference changes.
package torn.prefs;

public interface PreferenceChangeListener {

	void preferenceChange(PreferenceChangeEvent e);
}
