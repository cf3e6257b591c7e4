// Stand-in for the torn framework: which preference of which node changed.
package torn.prefs;

public class PreferenceChangeEvent {

	private final Preferences node;
	private final String key;

	public PreferenceChangeEvent(Preferences node, String key) {
		this.node = node;
		this.key = key;
	}

	public Preferences getNode() {
		return node;
	}

	public String getKey() {
		return key;
	}
}
