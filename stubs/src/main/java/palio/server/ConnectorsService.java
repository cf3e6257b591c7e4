// Stand-in for the jPALIO server: the database connectors of the instances. Each instance has the seeded
// connectors, each on an in-memory H2 database of its own. LIST gives their names and classes, QUERY a
// page of a query's rows, EXECUTE runs statements; a database error goes back as an SQLException.
package palio.server;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import palio.connectors.SQLQueryResult;

class ConnectorsService implements StandInServer.Service {

	static final String NAME = "palio.connectors";
	private static final String[][] SEEDED = { { "palio", "palio.connectors.H2Connector" } };
	private static final List<Class<?>> VALUES = Arrays.asList(String.class, Integer.class, Long.class, Short.class, Byte.class,
		Double.class, Float.class, BigDecimal.class, BigInteger.class, Boolean.class, java.sql.Date.class, java.sql.Time.class,
		java.sql.Timestamp.class);
	private static int databases;

	private final Map<String, Map<String, Connection>> connectors = new HashMap<String, Map<String, Connection>>();

	public synchronized Object handle(StandInServer.Connection connection, Object message) throws Exception {
		Object[] request = (Object[]) message;
		Map<String, Connection> instance = connectors(connection.instance);
		if ("LIST".equals(request[0])) {
			Map<String, String> list = new LinkedHashMap<String, String>();
			for (String[] seeded : SEEDED)
				list.put(seeded[0], seeded[1]);
			return list;
		}
		boolean query = "QUERY".equals(request[0]);
		Connection database = instance.get(request[query ? 1 : 2]);
		if (database == null)
			throw new IllegalArgumentException("There is no connector " + request[query ? 1 : 2]);
		try (Statement statement = database.createStatement()) {
			if (!query) {
				statement.execute((String) request[1]);
				return StandInServer.CONFIRMATION;
			}
			return page(statement.executeQuery((String) request[2]), (Integer) request[3], (Integer) request[4]);
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	private Map<String, Connection> connectors(String instance) throws SQLException {
		Map<String, Connection> found = connectors.get(instance);
		if (found == null) {
			connectors.put(instance, found = new LinkedHashMap<String, Connection>());
			for (String[] seeded : SEEDED)
				found.put(seeded[0], DriverManager.getConnection("jdbc:h2:mem:connector" + ++databases));
		}
		return found;
	}

	/** The rows from the row from (1 is the first), count of them at most; values of other classes as text. */
	private static SQLQueryResult page(ResultSet rows, int from, int count) throws SQLException {
		ResultSetMetaData columns = rows.getMetaData();
		SQLQueryResult result = new SQLQueryResult();
		result.columnNames = new String[columns.getColumnCount()];
		result.columnTypes = new String[columns.getColumnCount()];
		for (int i = 0; i < result.columnNames.length; i++) {
			result.columnNames[i] = columns.getColumnLabel(i + 1);
			result.columnTypes[i] = String.class.getName();
			for (Class<?> type : VALUES)
				if (type.getName().equals(columns.getColumnClassName(i + 1)))
					result.columnTypes[i] = type.getName();
		}
		result.data = new ArrayList<Object[]>();
		while (rows.next()) {
			if (++result.allCount < from || result.data.size() >= count)
				continue;
			Object[] row = new Object[result.columnNames.length];
			for (int i = 0; i < row.length; i++) {
				Object value = rows.getObject(i + 1);
				row[i] = value == null || result.columnTypes[i].equals(value.getClass().getName()) ? value : String.valueOf(value);
			}
			result.data.add(row);
		}
		return result;
	}
}
