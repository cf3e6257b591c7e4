// Stand-in for the torn framework: images under a base path of a class loader.
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class SimpleImageResourcePool {

	private final ClassLoader loader;
	private final String basePath;

	public SimpleImageResourcePool(ClassLoader loader, String basePath) {
		this.loader = loader;
		this.basePath = basePath.startsWith("/") ? basePath.substring(1) : basePath;
	}

	ImageIcon getIcon(String path) {
		URL url = loader.getResource(basePath + "/" + path);
		return url == null ? null : new ImageIcon(url);
	}
}
