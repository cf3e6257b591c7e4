// Stand-in for the jPALIO server: the files of the portal's versions. A file is made when its record is
// created: a full one is a zip of the portal's records and object sources; an update one the records
// changed and the keys deleted since the full file of its diff version. DOWNLOAD gives the zip, DROP
// deletes the file, EXECUTE imports it into the portal but for the pools its options leave alone
// (delete-all also deletes what the file lacks). The stand-in has no source server: the *_SOURCE
// requests act on its own versioner.
package palio.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class VersionerService implements StandInServer.Service {

	static final String NAME = "palio.versioner-files";
	static final String DATA = "palio.versioner";

	/** The portal's pools in the order an import creates them. */
	static final List<String> POOLS = Arrays.asList("types", "mime-types", "roles", "objects", "object tags", "pages", "privs",
		"pages privs", "privs roles", "media", "tasks-groups", "tasks", "globals");

	/** The pools each option leaves alone. */
	static final Map<String, List<String>> IGNORED = new HashMap<String, List<String>>();
	static {
		IGNORED.put("ignore-media", Arrays.asList("media"));
		IGNORED.put("ignore-privs", Arrays.asList("privs", "pages privs", "privs roles"));
		IGNORED.put("ignore-roles", Arrays.asList("roles", "privs roles"));
		IGNORED.put("ignore-tasks", Arrays.asList("tasks", "tasks-groups"));
		IGNORED.put("ignore-params", Arrays.asList("globals"));
	}

	private final StandInServer server;
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();

	VersionerService(StandInServer server) {
		this.server = server;
	}

	public Object handle(StandInServer.Connection connection, Object message) throws Exception {
		Object[] request = (Object[]) message;
		byte[] content;
		synchronized (this) {
			content = contents.get(connection.instance + "/" + request[1]);
		}
		switch ((String) request[0]) {
			case "DOWNLOAD":
			case "DOWNLOAD_SOURCE":
				return content;
			case "DROP":
				server.versionerData.commit(connection, Collections.singletonList(new Object[] { "DELETE", "files", request[1], null }), null);
				synchronized (this) {
					contents.remove(connection.instance + "/" + request[1]);
				}
				return StandInServer.CONFIRMATION;
			case "EXECUTE":
			case "EXECUTE_SOURCE":
				execute(connection, read(content), Arrays.asList((String[]) request[2]));
				return StandInServer.CONFIRMATION;
			default:
				throw new IllegalArgumentException("unknown request " + request[0]);
		}
	}

	/** Makes the content of a file just created. */
	@SuppressWarnings("unchecked")
	void created(StandInServer.Connection connection, Object key) {
		Store store = server.store(connection.instance);
		Map<String, Map<Object, Map<String, Object>>> now = new LinkedHashMap<String, Map<Object, Map<String, Object>>>();
		Object diff;
		synchronized (store) {
			for (String pool : POOLS) {
				Map<Object, Map<String, Object>> records = new TreeMap<Object, Map<String, Object>>();
				for (Map.Entry<Object, Map<String, Object>> record : store.pool(pool).entrySet())
					records.put(record.getKey(), new HashMap<String, Object>(record.getValue()));
				now.put(pool, records);
			}
			diff = store.pool("files").get(key).get("diff-version");
		}
		Object[] data = { now, null };
		Map<Object, Map<String, Object>> sources = new TreeMap<Object, Map<String, Object>>(now.get("object tags"));
		if (diff != null) {
			Map<String, Map<Object, Map<String, Object>>> base = (Map<String, Map<Object, Map<String, Object>>>) read(fullFileOf(store, connection.instance, diff))[0];
			Map<String, List<Object>> deleted = new LinkedHashMap<String, List<Object>>();
			for (String pool : POOLS) {
				deleted.put(pool, new ArrayList<Object>(base.get(pool).keySet()));
				deleted.get(pool).removeAll(now.get(pool).keySet());
				now.get(pool).entrySet().removeIf(record -> record.getValue().equals(base.get(pool).get(record.getKey())));
			}
			data[1] = deleted;
		}
		byte[] content = write(data, now.get("objects"), sources);
		synchronized (this) {
			contents.put(connection.instance + "/" + key, content);
		}
	}

	private synchronized byte[] fullFileOf(Store store, String instance, Object version) {
		synchronized (store) {
			for (Map.Entry<Object, Map<String, Object>> file : store.pool("files").entrySet())
				if (version.equals(file.getValue().get("version")) && file.getValue().get("diff-version") == null)
					return contents.get(instance + "/" + file.getKey());
		}
		throw new IllegalArgumentException("The version to update from has no full file");
	}

	/** The file: data.ser (the records, and the keys deleted for an update) and each object's source. */
	private static byte[] write(Object[] data, Map<Object, Map<String, Object>> objects, Map<Object, Map<String, Object>> tags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data.ser"));
			ObjectOutputStream out = new ObjectOutputStream(zip);
			out.writeObject(data);
			out.flush();
			zip.closeEntry();
			for (Map.Entry<Object, Map<String, Object>> object : objects.entrySet())
				if (tags.containsKey(object.getKey()))
					PatchesService.entry(zip, "sources/" + object.getValue().get("code") + ".txt", String.valueOf(tags.get(object.getKey()).get("content")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static Object[] read(byte[] content) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
			while (!"data.ser".equals(zip.getNextEntry().getName()))
				;
			return (Object[]) new ObjectInputStream(zip).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Imports the file's records, then deletes those the file deletes, or with delete-all those it lacks. */
	@SuppressWarnings("unchecked")
	private void execute(StandInServer.Connection connection, Object[] data, List<String> options) {
		Map<String, Map<Object, Map<String, Object>>> records = (Map<String, Map<Object, Map<String, Object>>>) data[0];
		Map<String, List<Object>> deleted = (Map<String, List<Object>>) data[1];
		List<String> ignored = new ArrayList<String>();
		for (String option : options)
			ignored.addAll(IGNORED.getOrDefault(option, Collections.<String>emptyList()));
		Store store = server.store(connection.instance);
		List<Object[]> changes = new ArrayList<Object[]>(), deletes = new ArrayList<Object[]>();
		synchronized (store) {
			for (String pool : POOLS) {
				if (ignored.contains(pool))
					continue;
				Map<Object, Map<String, Object>> now = store.pool(pool);
				for (Map.Entry<Object, Map<String, Object>> record : records.get(pool).entrySet()) {
					Map<String, Object> values = new HashMap<String, Object>(record.getValue());
					if (now.containsKey(record.getKey()))
						for (String name : now.get(record.getKey()).keySet())
							values.putIfAbsent(name, null);
					boolean exists = now.containsKey(record.getKey()) || "object tags".equals(pool);
					if (!exists || !Objects.equals(now.get(record.getKey()), record.getValue()))
						changes.add(new Object[] { exists ? "UPDATE" : "CREATE", pool, record.getKey(), values });
				}
				List<Object> gone = deleted != null ? deleted.get(pool) : options.contains("delete-all") && !"object tags".equals(pool)
					? new ArrayList<Object>(now.keySet()) : Collections.emptyList();
				for (Object key : gone)
					if (now.containsKey(key) && (deleted != null || !records.get(pool).containsKey(key)))
						deletes.add(0, new Object[] { "DELETE", pool, key, null });
			}
		}
		changes.addAll(deletes);
		server.data.commit(connection, changes, null);
	}
}
