/*
 * Builds a table and reference model from a schema's elements and writes it as SQL or as a DOM
 * document. Both createScript and createDocument build a private instance whose constructor makes
 * two passes: tables first, then references. References can therefore name tables wherever they
 * appear among the elements. Any malformed table or reference stops the build with a
 * SchemaException. Output follows the schema's element order, tables before foreign keys.
 */
package solvitix.modules.schema.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.util.DefaultSchema;

/**
 * The database a schema describes, as an SQL script and as a GenericDatabase XML document.
 * A table is an element with a "name" and "column" definitions ("NAME TYPE [constraints]", one a line)
 * and its primary "key" (column names, comma separated). A reference is an element "from" a table "to"
 * a table, whose "key" names the columns of the first that hold the primary key of the second; its
 * "name", when it has one, names the constraint (else FK_from_to). Other elements are left out.
 */
public final class GenericDatabaseBuilder {
	
	/**
	 * Columns map each column name to the rest of its definition (type and constraints) in
	 * definition order. An empty key means no primary key.
	 */
	private static final class Table {
		String name;
		final Map<String, String> columns = new LinkedHashMap<String, String>();
		List<String> key;
	}
	
	/**
	 * The from and to fields point to Table objects already in tables, so both table names and the
	 * target's key are reachable.
	 */
	private static final class Reference {
		String name;
		Table from, to;
		List<String> key;
	}
	
	/**
	 * This maps table name to table in element order; a second table with the same name is
	 * rejected.
	 */
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final List<Reference> references = new ArrayList<Reference>();
	
	private GenericDatabaseBuilder(Schema schema) throws SchemaException {
		List<Element> links = new ArrayList<Element>();
		// An element with both "from" and "to" is a reference even if it has columns. Elements
		// with "column" are tables, and all others are skipped.
		for (Element element : schema.getElements()) {
			Properties properties = element.getProperties();
			if (properties.containsProperty("from") && properties.containsProperty("to"))
				links.add(element);
			else if (properties.containsProperty("column"))
				addTable(properties);
		}
		// This second pass runs once every table is known.
		for (Element link : links)
			addReference(link.getProperties());
	}
	
	private void addTable(Properties properties) throws SchemaException {
		Table table = new Table();
		table.name = text(properties, "name");
		if (table.name.isEmpty())
			throw new SchemaException("A table has no name");
		for (String definition : values(properties, "column", false)) {
			// A definition splits at its first run of whitespace. "ID NUMBER(10) NOT NULL" gives
			// column "ID" and "NUMBER(10) NOT NULL"; a single word has no type.
			String[] parts = definition.split("\\s+", 2);
			if (parts.length < 2)
				throw new SchemaException("The column " + parts[0] + " of " + table.name + " has no type");
			// A repeated column name replaces the earlier definition but keeps the earlier
			// position.
			table.columns.put(parts[0], parts[1]);
		}
		// The key is comma separated, so "ID, CODE" gives [ID, CODE], and each name must be a
		// column of this table.
		table.key = values(properties, "key", true);
		for (String column : table.key)
			if (!table.columns.containsKey(column))
				throw new SchemaException("The key of " + table.name + " names no column " + column);
		if (tables.put(table.name, table) != null)
			throw new SchemaException("There are two tables " + table.name);
	}
	
	private void addReference(Properties properties) throws SchemaException {
		Reference reference = new Reference();
		reference.from = table(text(properties, "from"));
		reference.to = table(text(properties, "to"));
		// An unnamed reference from ORDERS to CUSTOMERS becomes FK_ORDERS_CUSTOMERS. A "name"
		// property with no value gives an empty name.
		reference.name = properties.containsProperty("name") ? text(properties, "name") : 
			"FK_" + reference.from.name + "_" + reference.to.name;
		reference.key = values(properties, "key", true);
		for (String column : reference.key)
			if (!reference.from.columns.containsKey(column))
				throw new SchemaException("The reference " + reference.name + " names no column " + column + " of " + reference.from.name);
		// Columns pair by position with the target's primary key. A target with key [ID] needs
		// exactly one column, such as [CUSTOMER_ID].
		if (reference.to.key.isEmpty() || reference.key.size() != reference.to.key.size())
			throw new SchemaException("The reference " + reference.name + " must name as many columns as the key of " + reference.to.name);
		references.add(reference);
	}
	
	private Table table(String name) throws SchemaException {
		Table table = tables.get(name);
		if (table == null)
			throw new SchemaException("There is no table " + name);
		return table;
	}
	
	private static String text(Properties properties, String name) throws SchemaException {
		Object value = properties.containsProperty(name) ? properties.getValue(name) : null;
		// A missing or null value gives "", otherwise the trimmed text.
		return value == null ? "" : value.toString().trim();
	}
	
	/** The values of a property given on one line or more; names may also be comma separated. */
	private static List<String> values(Properties properties, String name, boolean names) throws SchemaException {
		Object value = properties.containsProperty(name) ? properties.getValue(name) : null;
		List<String> result = new ArrayList<String>();
		// A value may be a List (one entry a line), a single object or null. With names, each line
		// is also split at commas, and blank parts are dropped: ["A, B", " ", "C"] gives [A, B,
		// C].
		for (Object line : value instanceof List ? (List<?>)value : value == null ? Collections.emptyList() : Arrays.asList(value))
			for (String each : names ? line.toString().split(",") : new String[] { line.toString() })
				if (!each.trim().isEmpty())
					result.add(each.trim());
		return result;
	}
	
	/**
	 * The statements that create the schema's tables with their primary keys, then its references.
	 */
	public static String createScript(Schema schema) throws SchemaException {
		GenericDatabaseBuilder database = new GenericDatabaseBuilder(schema);
		StringBuilder script = new StringBuilder();
		for (Table table : database.tables.values()) {
			script.append("CREATE TABLE ").append(table.name).append(" (");
			// The separator puts the first column on a new line and commas before each later
			// column. The primary key uses the same separator, so commas fall only between items.
			String separator = "\n";
			for (Map.Entry<String, String> column : table.columns.entrySet()) {
				script.append(separator).append("  ").append(column.getKey()).append(' ').append(column.getValue());
				separator = ",\n";
			}
			if (!table.key.isEmpty())
				script.append(separator).append("  PRIMARY KEY (").append(String.join(", ", table.key)).append(')');
			script.append("\n);\n\n");
		}
		// Foreign keys come after all CREATE TABLE statements, so every table they reference
		// already exists.
		for (Reference reference : database.references)
			script.append("ALTER TABLE ").append(reference.from.name).append(" ADD CONSTRAINT ").append(reference.name)
				.append(" FOREIGN KEY (").append(String.join(", ", reference.key)).append(") REFERENCES ")
				.append(reference.to.name).append(" (").append(String.join(", ", reference.to.key)).append(");\n");
		return script.toString();
	}
	
	/**
	 * The schema's database as a GenericDatabase document: tables with their columns (type and
	 * whether they take nulls) and primary keys, and the foreign keys.
	 */
	public static Document createDocument(DefaultSchema schema) throws Exception {
		GenericDatabaseBuilder database = new GenericDatabaseBuilder(schema);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The root element is appended to the document itself.
		org.w3c.dom.Element root = add(document, document, "database");
		for (Table table : database.tables.values()) {
			org.w3c.dom.Element element = add(document, root, "table", "name", table.name);
			for (Map.Entry<String, String> column : table.columns.entrySet()) {
				// NOT NULL is found case-insensitively and removed from the type, while other
				// constraints stay. "NUMBER DEFAULT 0 not null" gives type "NUMBER DEFAULT 0" and
				// nullable "false".
				boolean notNull = column.getValue().matches("(?i).*\\bNOT\\s+NULL\\b.*");
				add(document, element, "column", "name", column.getKey(), 
					"type", column.getValue().replaceAll("(?i)\\s*\\bNOT\\s+NULL\\b", "").trim(), "nullable", String.valueOf(!notNull));
			}
			if (!table.key.isEmpty()) {
				org.w3c.dom.Element key = add(document, element, "primary-key");
				for (String column : table.key)
					add(document, key, "column", "name", column);
			}
		}
		for (Reference reference : database.references) {
			org.w3c.dom.Element element = add(document, root, "foreign-key", "name", reference.name, 
				"table", reference.from.name, "references", reference.to.name);
			// Column i references column i of the target's key; addReference guaranteed both lists
			// have the same size.
			for (int i = 0; i < reference.key.size(); i++)
				add(document, element, "column", "name", reference.key.get(i), "references", reference.to.key.get(i));
		}
		return document;
	}
	
	/**
	 * Attributes alternate between name and value.
	 */
	private static org.w3c.dom.Element add(Document document, org.w3c.dom.Node parent, String name, String... attributes) {
		org.w3c.dom.Element element = document.createElement(name);
		for (int i = 0; i < attributes.length; i += 2)
			element.setAttribute(attributes[i], attributes[i + 1]);
		parent.appendChild(element);
		return element;
	}
}
