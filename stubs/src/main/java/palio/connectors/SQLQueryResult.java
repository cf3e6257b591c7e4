// Stand-in for the palio application framework: a page of the rows of an SQL query, with the number of
// all its rows and the names and value classes of its columns.
package palio.connectors;

import java.io.Serializable;
import java.util.List;

public class SQLQueryResult implements Serializable {

	public List<Object[]> data;
	public int allCount;
	public String[] columnNames;
	public String[] columnTypes;
}
