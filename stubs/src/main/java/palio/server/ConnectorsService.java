// Stand-in for the jPALIO server: the connectors of an instance, here one named "palio" on an in-memory
// H2 database of the instance's name. LIST gives the connectors' names with their classes; EXECUTE runs SQL.
package palio.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ConnectorsService implements StandInServer.Service {

	static final String NAME = "palio.connectors";
	static final String CONNECTOR = "palio";

	private final Map<String, Connection> databases = new HashMap<String, Connection>();

	public Object handle(StandInServer.Connection connection, Object message) throws SQLException {
		Object[] request = (Object[]) message;
		switch ((String) request[0]) {
			case "LIST":
				return new HashMap<String, String>(Collections.singletonMap(CONNECTOR, "org.h2.Driver"));
			case "EXECUTE":
				if (!CONNECTOR.equals(request[2]))
					throw new IllegalArgumentException("There is no connector " + request[2]);
				synchronized (this) {
					Connection database = databases.get(connection.instance);
					if (database == null)
						databases.put(connection.instance, database = DriverManager.getConnection("jdbc:h2:mem:" + connection.instance));
					try (Statement statement = database.createStatement()) {
						statement.execute((String) request[1]);
					}
				}
				return StandInServer.CONFIRMATION;
			default:
				throw new IllegalArgumentException("unknown request " + request[0]);
		}
	}
}
