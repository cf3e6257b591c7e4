// Stand-in for the jPALIO server: the patches of an instance. A designer's connection has an active patch,
// which its history rows carry. OPEN makes a patch, CLOSE and REOPEN set and clear its end date, and
// DOWNLOAD zips what the history rows of the patch and of its sub-patches touched: the records that still
// exist, and the sources of objects, as a list of the changes.
package palio.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class PatchesService implements StandInServer.Service {

	static final String NAME = "palio.patches";

	private final StandInServer server;

	PatchesService(StandInServer server) {
		this.server = server;
	}

	public Object handle(StandInServer.Connection connection, Object message) throws IOException {
		Object[] request = (Object[]) message;
		Store store = server.store(connection.instance);
		switch ((String) request[0]) {
			case "GET":
				return connection.patch;
			case "SET":
				connection.patch = (Long) request[1];
				return StandInServer.CONFIRMATION;
			case "OPEN":
				Map<String, Object> patch = new HashMap<String, Object>();
				patch.put("parent", request[1]);
				patch.put("name", request[2]);
				patch.put("description", request[3]);
				change(connection, "CREATE", store.newKey("patches"), patch);
				return StandInServer.CONFIRMATION;
			case "CLOSE":
			case "REOPEN":
				change(connection, "UPDATE", request[1], Collections.singletonMap("endDate", "CLOSE".equals(request[0]) ? new Date() : null));
				return StandInServer.CONFIRMATION;
			case "DOWNLOAD":
				return zip(store, (Long) request[1]);
			default:
				throw new IllegalArgumentException("unknown request " + request[0]);
		}
	}

	private void change(StandInServer.Connection connection, String operation, Object key, Map<String, Object> values) {
		server.data.commit(connection, Collections.singletonList(new Object[] { operation, "patches", key, values }), null);
	}

	private byte[] zip(Store store, Long patch) throws IOException {
		Map<String, String> touched = new LinkedHashMap<String, String>();
		StringBuilder changes = new StringBuilder();
		synchronized (store) {
			Set<Object> patches = new HashSet<Object>(Arrays.asList(patch));
			for (boolean grew = true; grew; ) {
				grew = false;
				for (Map.Entry<Object, Map<String, Object>> each : store.pool("patches").entrySet())
					if (patches.contains(each.getValue().get("parent")))
						grew |= patches.add(each.getKey());
			}
			for (Map<String, Object> row : store.pool(Store.HISTORY).values())
				if (patches.contains(row.get("patch"))) {
					changes.append(row.get("operationDate")).append(' ').append(row.get("operationType")).append(' ')
						.append(row.get("objectPool")).append(' ').append(row.get("objectID")).append('\n');
					touched.put(row.get("objectPool") + "/" + row.get("objectID"), null);
				}
			for (String element : new ArrayList<String>(touched.keySet()))
				touched.put(element, Records.text(store, element.substring(0, element.lastIndexOf('/')), element.substring(element.lastIndexOf('/') + 1)));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			entry(zip, "changes.txt", changes.toString());
			for (Map.Entry<String, String> element : touched.entrySet())
				if (element.getValue() != null)
					entry(zip, element.getKey() + ".txt", element.getValue());
		}
		return bytes.toByteArray();
	}

	static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
