// Stand-in for the jPALIO server: a record written out as text, "name=value" lines, an object's source
// after its values.
package palio.server;

import java.util.Map;
import java.util.TreeMap;

class Records {

	/** The record of the pool with the key, as text; null when there is none. */
	static String text(Store store, String pool, String key) {
		Map<String, Object> record = null;
		for (Map.Entry<Object, Map<String, Object>> each : store.pool(pool).entrySet())
			if (String.valueOf(each.getKey()).equals(key))
				record = each.getValue();
		if (record == null)
			return null;
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> value : new TreeMap<String, Object>(record).entrySet())
			if (value.getValue() != null)
				text.append(value.getKey()).append('=').append(value.getValue()).append('\n');
		if ("objects".equals(pool)) {
			Map<String, Object> tag = store.pool("object tags").get(Long.valueOf(key));
			text.append("\n").append(tag == null ? "" : tag.get("content"));
		}
		return text.toString();
	}
}
