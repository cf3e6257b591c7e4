// Stand-in for the torn framework: a view of properties for those who may only read them. The actions say
// which properties a view may create, change and remove; this stand-in's views do not write.
package torn.schema.util;

import java.util.List;

import torn.schema.Properties;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesListener;

public class RestrictedProperties implements Properties {

	public interface RestrictedAction {
		boolean allowAction(String property);
	}

	public static final RestrictedAction ALWAYS_DENY = property -> false;

	private final Properties target;

	public RestrictedProperties(Properties target, RestrictedAction create, RestrictedAction modify, RestrictedAction remove) {
		this.target = target;
	}

	public boolean containsProperty(String name) {
		return target.containsProperty(name);
	}

	public Object getValue(String name) throws SchemaException {
		return target.getValue(name);
	}

	public List<String> getNames() {
		return target.getNames();
	}

	public void addPropertiesListener(PropertiesListener listener) {
		target.addPropertiesListener(listener);
	}

	public void removePropertiesListener(PropertiesListener listener) {
		target.removePropertiesListener(listener);
	}
}
