// Stand-in for the torn framework: typed preferences (Boolean, Integer, Float, Color, String) in a tree of
// nodes, kept across runs in preferences.properties of the home directory, with listeners of a key, of a
// node and of a node's subtree. A value the home's file lacks comes from the application's defaults, a
// preferences.properties at the root of the class path.
package torn.prefs;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import palio.application.Home;

public class Preferences {

	private static Preferences root;
	private static File file;
	private static final Properties stored = new Properties();
	private static final Properties defaults = new Properties();

	static {
		try (InputStream in = Preferences.class.getResourceAsStream("/preferences.properties")) {
			if (in != null)
				defaults.load(in);
		} catch (IOException e) {
			System.err.println("cannot read the default preferences: " + e.getMessage());
		}
	}

	private final String path;
	private final Preferences parent;
	private final Map<String, Preferences> children = new HashMap<String, Preferences>();
	private final List<PreferenceChangeListener> listeners = new CopyOnWriteArrayList<PreferenceChangeListener>();
	private final Map<String, List<PreferenceChangeListener>> keyListeners = new HashMap<String, List<PreferenceChangeListener>>();
	private final List<HierarchyChangeListener> hierarchyListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();

	private Preferences(String path, Preferences parent) {
		this.path = path;
		this.parent = parent;
	}

	public static synchronized Preferences getGlobalInstance() {
		if (root == null) {
			root = new Preferences("", null);
			file = new File(Home.getHomeDirectory(), "preferences.properties");
			if (file.isFile())
				try (InputStream in = new FileInputStream(file)) {
					stored.load(in);
				} catch (IOException e) {
					System.err.println("cannot read the preferences " + file + ": " + e.getMessage());
				}
		}
		return root;
	}

	/** The node at an absolute path ("/a/b") or under this node ("a/b"), made on first use. */
	public synchronized Preferences node(String path) {
		Preferences node = path.startsWith("/") ? getGlobalInstance() : this;
		for (String name : path.split("/"))
			if (name.length() > 0)
				synchronized (node) {
					Preferences child = node.children.get(name);
					if (child == null)
						node.children.put(name, child = new Preferences(node.path + "/" + name, node));
					node = child;
				}
		return node;
	}

	public Object get(String key) {
		return get(key, null);
	}

	public Object get(String key, Object defaultValue) {
		String value;
		synchronized (Preferences.class) {
			value = stored.getProperty(path + "/" + key, defaults.getProperty(path + "/" + key));
		}
		if (value == null)
			return defaultValue;
		String data = value.substring(value.indexOf(':') + 1);
		switch (value.substring(0, value.indexOf(':'))) {
			case "boolean": return Boolean.valueOf(data);
			case "int": return Integer.valueOf(data);
			case "float": return Float.valueOf(data);
			case "color": return new Color((int) Long.parseLong(data, 16), true);
			default: return data;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	/** Stores the value; null removes it. Listeners hear of a change. */
	public void put(String key, Object value) {
		String text = value == null ? null
			: value instanceof Boolean ? "boolean:" + value
			: value instanceof Integer ? "int:" + value
			: value instanceof Float ? "float:" + value
			: value instanceof Color ? "color:" + Integer.toHexString(((Color) value).getRGB())
			: "string:" + value;
		synchronized (Preferences.class) {
			String old = stored.getProperty(path + "/" + key);
			if (text == null ? old == null : text.equals(old))
				return;
			if (text == null)
				stored.remove(path + "/" + key);
			else
				stored.setProperty(path + "/" + key, text);
			try (OutputStream out = new FileOutputStream(file)) {
				stored.store(out, "designer preferences");
			} catch (IOException e) {
				System.err.println("cannot write the preferences " + file + ": " + e.getMessage());
			}
		}
		PreferenceChangeEvent event = new PreferenceChangeEvent(this, key);
		for (PreferenceChangeListener listener : listeners)
			listener.preferenceChange(event);
		for (PreferenceChangeListener listener : keyListeners(key))
			listener.preferenceChange(event);
		for (Preferences node = this; node != null; node = node.parent)
			for (HierarchyChangeListener listener : node.hierarchyListeners)
				listener.hierarchyChanged(event);
	}

	private synchronized List<PreferenceChangeListener> keyListeners(String key) {
		return keyListeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<PreferenceChangeListener>());
	}

	public void addPreferenceChangeListener(PreferenceChangeListener listener) {
		listeners.add(listener);
	}

	public void removePreferenceChangeListener(PreferenceChangeListener listener) {
		listeners.remove(listener);
	}

	public void addPreferenceChangeListener(String key, PreferenceChangeListener listener) {
		keyListeners(key).add(listener);
	}

	public void removePreferenceChangeListener(String key, PreferenceChangeListener listener) {
		keyListeners(key).remove(listener);
	}

	public void addHierarchyChangeListener(HierarchyChangeListener listener) {
		hierarchyListeners.add(listener);
	}

	public void removeHierarchyChangeListener(HierarchyChangeListener listener) {
		hierarchyListeners.remove(listener);
	}
}
