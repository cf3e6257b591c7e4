// Stand-in for the jPALIO server: the repository of an instance's database schemas. LIST gives the
// schema files without content, GET the content of one, and PUT keeps a schema under a code and version
// (again under the same code and version replaces it and keeps its id).
package palio.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;

class SchemaService implements StandInServer.Service {

	static final String NAME = "palio.schema";
	private static final String POOL = "schemas";

	private final StandInServer server;

	SchemaService(StandInServer server) {
		this.server = server;
	}

	public Object handle(StandInServer.Connection connection, Object message) {
		Object[] request = (Object[]) message;
		Store store = server.store(connection.instance);
		synchronized (store) {
			Map<Object, Map<String, Object>> schemas = store.pool(POOL);
			switch ((String) request[0]) {
				case "LIST":
					List<DatabaseSchemaFile> files = new ArrayList<DatabaseSchemaFile>();
					for (Object key : schemas.keySet())
						files.add(file(schemas, key));
					return files;
				case "GET":
					if (!schemas.containsKey(request[1]))
						throw new IllegalArgumentException("There is no schema " + request[1]);
					return schemas.get(request[1]).get("content");
				case "PUT":
					Object key = null;
					for (Map.Entry<Object, Map<String, Object>> schema : schemas.entrySet())
						if (request[1].equals(schema.getValue().get("code")) && request[2].equals(schema.getValue().get("version")))
							key = schema.getKey();
					Map<String, Object> schema = new HashMap<String, Object>();
					schema.put("code", request[1]);
					schema.put("version", request[2]);
					schema.put("content", request[3]);
					schema.put("createTime", new Date());
					schemas.put(key == null ? key = store.newKey(POOL) : key, schema);
					return file(schemas, key);
				default:
					throw new IllegalArgumentException("unknown request " + request[0]);
			}
		}
	}

	private static DatabaseSchemaFile file(Map<Object, Map<String, Object>> schemas, Object key) {
		Map<String, Object> schema = schemas.get(key);
		return new DatabaseSchemaFile((Long) key, (String) schema.get("code"), (String) schema.get("version"), (Date) schema.get("createTime"));
	}
}
