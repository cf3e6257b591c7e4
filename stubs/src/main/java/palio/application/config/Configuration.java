// Stand-in for the palio application framework: an XML configuration file, read and written through dom4j.
// Keys are dotted paths of elements; every change is written back at once and told to the listeners of
// the changed element and of its ancestors.
package palio.application.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

public class Configuration {

	/** An element of the configuration, with listeners. */
	public interface Element extends org.dom4j.Element {

		void addConfigurationListener(ConfigurationListener listener);

		void removeConfigurationListener(ConfigurationListener listener);
	}

	private final File file;
	private final Document document;
	private boolean loading;

	public Configuration(File file) {
		this.file = file;
		DocumentFactory factory = new DocumentFactory() {
			public org.dom4j.Element createElement(QName name) {
				return new ConfigurationElement(name);
			}
		};
		Document read = null;
		if (file.isFile()) {
			loading = true;
			try {
				SAXReader reader = new SAXReader();
				reader.setDocumentFactory(factory);
				reader.setStripWhitespaceText(true);
				read = reader.read(file);
			} catch (DocumentException e) {
				System.err.println("configuration " + file + " is unreadable, starting anew: " + e.getMessage());
			} finally {
				loading = false;
			}
		}
		if (read == null) {
			read = factory.createDocument();
			read.addElement("configuration");
		}
		document = read;
	}

	/** The element at a dotted path, made when missing. */
	public Element getAnyElement(String key) {
		org.dom4j.Element element = document.getRootElement();
		for (String name : key.split("\\.")) {
			org.dom4j.Element child = element.element(name);
			element = child != null ? child : element.addElement(name);
		}
		return (Element) element;
	}

	public String getString(String key, String defaultValue) {
		String text = getAnyElement(key).getText();
		return text.length() == 0 ? defaultValue : text;
	}

	public void setString(String key, String value) {
		getAnyElement(key).setText(value == null ? "" : value);
	}

	/** The values of a key that may be given many times: the texts of its elements. */
	public List<String> getStrings(String key) {
		List<String> values = new ArrayList<String>();
		for (org.dom4j.Element element : container(key).elements(name(key)))
			values.add(element.getText());
		return values;
	}

	public void addString(String key, String value) {
		container(key).addElement(name(key)).setText(value);
	}

	public void removeString(String key, String value) {
		for (org.dom4j.Element element : container(key).elements(name(key)))
			if (element.getText().equals(value)) {
				element.detach();
				return;
			}
	}

	/** The button shows the true or false value of the key and sets it. */
	public void connect(javax.swing.JToggleButton button, String key, boolean defaultValue) {
		new palio.application.config.gui.ConfigurationBooleanHandler(this, key, defaultValue).connect(button);
	}

	/** The window takes the bounds kept under the key, and keeps its bounds there. */
	public void connect(final java.awt.Window window, String key) {
		final Element element = getAnyElement(key);
		String[] bounds = element.getText().split(",");
		if (bounds.length == 4)
			window.setBounds(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]), Integer.parseInt(bounds[2]), Integer.parseInt(bounds[3]));
		window.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent e) {
				componentMoved(e);
			}
			public void componentMoved(java.awt.event.ComponentEvent e) {
				java.awt.Rectangle r = window.getBounds();
				element.setText(r.x + "," + r.y + "," + r.width + "," + r.height);
			}
		});
	}

	private Element container(String key) {
		int dot = key.lastIndexOf('.');
		return dot == -1 ? (Element) document.getRootElement() : getAnyElement(key.substring(0, dot));
	}

	private static String name(String key) {
		return key.substring(key.lastIndexOf('.') + 1);
	}

	private synchronized void save() {
		if (loading || document == null)
			return;
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.flush();
		} catch (IOException e) {
			System.err.println("cannot write the configuration " + file + ": " + e.getMessage());
		}
	}

	private class ConfigurationElement extends DefaultElement implements Element {

		private final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<ConfigurationListener>();

		ConfigurationElement(QName name) {
			super(name);
		}

		public void addConfigurationListener(ConfigurationListener listener) {
			listeners.add(listener);
		}

		public void removeConfigurationListener(ConfigurationListener listener) {
			listeners.remove(listener);
		}

		protected void childAdded(Node node) {
			super.childAdded(node);
			changed(node, true);
		}

		protected void childRemoved(Node node) {
			super.childRemoved(node);
			changed(node, false);
		}

		private void changed(Node node, boolean added) {
			save();
			for (org.dom4j.Element at = this; at instanceof ConfigurationElement; at = at.getParent())
				for (ConfigurationListener listener : ((ConfigurationElement) at).listeners)
					if (!(node instanceof Element))
						listener.contentChanged(this);
					else if (added)
						listener.childAdded(this, (Element) node);
					else
						listener.childRemoved(this, (Element) node);
		}
	}
}
