// Stand-in for the torn framework: properties kept in their order, telling listeners of each change.
package torn.schema.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.schema.Properties;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;

public class DefaultProperties implements Properties {

	private final Object owner;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<PropertiesListener> listeners = new CopyOnWriteArrayList<PropertiesListener>();

	/** The owner is the source of the events. */
	public DefaultProperties(Object owner) {
		this.owner = owner;
	}

	/** Makes a property; the last argument (its editor in the framework) is not used here. */
	public void create(String name, Object value, Object editor) throws SchemaException {
		synchronized (values) {
			if (values.containsKey(name))
				throw new SchemaException("There is a property " + name + " already");
			values.put(name, value);
		}
		for (PropertiesListener listener : listeners)
			listener.propertyAdded(new PropertiesEvent(owner, name));
	}

	public void putValue(String name, Object value) throws SchemaException {
		synchronized (values) {
			if (!values.containsKey(name))
				throw new SchemaException("There is no property " + name);
			values.put(name, value);
		}
		for (PropertiesListener listener : listeners)
			listener.propertyChanged(new PropertiesEvent(owner, name));
	}

	public boolean containsProperty(String name) {
		synchronized (values) {
			return values.containsKey(name);
		}
	}

	public Object getValue(String name) throws SchemaException {
		synchronized (values) {
			if (!values.containsKey(name))
				throw new SchemaException("There is no property " + name);
			return values.get(name);
		}
	}

	public List<String> getNames() {
		synchronized (values) {
			return new ArrayList<String>(values.keySet());
		}
	}

	public void addPropertiesListener(PropertiesListener listener) {
		listeners.add(listener);
	}

	public void removePropertiesListener(PropertiesListener listener) {
		listeners.remove(listener);
	}
}
