// Stand-in for the torn framework: icons looked up in the registered class path pools.
package torn.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ResourceManager {

	private static final List<SimpleImageResourcePool> pools = new ArrayList<SimpleImageResourcePool>();
	private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	public static synchronized void addResourcePool(SimpleImageResourcePool pool) {
		pools.add(pool);
	}

	/** The icon at a path relative to a pool, or null when no pool holds it. */
	public static synchronized ImageIcon getIcon(String path) {
		if (!icons.containsKey(path)) {
			ImageIcon icon = null;
			for (SimpleImageResourcePool pool : pools)
				if (icon == null)
					icon = pool.getIcon(path);
			icons.put(path, icon);
		}
		return icons.get(path);
	}
}
