/*
 * Checks that GenericDatabaseBuilder turns a schema, loaded from its text form into a
 * DefaultSchema, into a SQL script or an XML document, and refuses schemas that cannot become a
 * database. Each test builds its schema with the schema helper, passes it to createScript or
 * createDocument, and compares the exact output or the SchemaException message.
 */
package solvitix.modules.schema.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaProject;
import torn.schema.SymbolLibrary;
import torn.schema.util.DefaultSchema;
import torn.schema.util.DefaultProperties;
import torn.schema.util.DefaultSchemaStorageHandler;

public class GenericDatabaseBuilderTest {

	/**
	 * A minimal SchemaProject for loading schemas: it has no symbol libraries, no selected schema,
	 * and ignores element selection.
	 */
	private static final SchemaProject project = new SchemaProject() {
		public Collection<SymbolLibrary> getLibraries() {
			return Collections.emptyList();
		}
		public void selectElement(torn.schema.Element element) {
		}
		public Schema getSelectedSchema() {
			return null;
		}
	};

	/**
	 * Each call loads the text into a new DefaultSchema, so no state is shared between tests.
	 */
	private static DefaultSchema schema(String text) throws Exception {
		DefaultSchema schema = new DefaultSchema(project, new DefaultProperties(project));
		new DefaultSchemaStorageHandler().load(new StringReader(text), schema);
		return schema;
	}

	private static final String ITEMS = "table\n name = ITEMS\n column = ORDER_ID BIGINT NOT NULL\n column = LINE INT NOT NULL\n key = ORDER_ID, LINE\nend\n";
	private static final String ORDERS = "table\n name = ORDERS\n column = ID BIGINT NOT NULL\n key = ID\nend\n";

	@Test
	public void tablesComeFirstThenTheReferences() throws Exception {
		// The reference comes first in the text, yet the script puts both tables first, in text
		// order, and the ALTER TABLE last; the note leaves no trace in the output.
		DefaultSchema schema = schema("reference\n name = ITEM_OF\n from = ITEMS\n to = ORDERS\n key = ORDER_ID\nend\n"
			+ ITEMS + ORDERS + "note\n text = left out\nend\n");
		assertEquals("CREATE TABLE ITEMS (\n  ORDER_ID BIGINT NOT NULL,\n  LINE INT NOT NULL,\n  PRIMARY KEY (ORDER_ID, LINE)\n);\n\n"
			+ "CREATE TABLE ORDERS (\n  ID BIGINT NOT NULL,\n  PRIMARY KEY (ID)\n);\n\n"
			+ "ALTER TABLE ITEMS ADD CONSTRAINT ITEM_OF FOREIGN KEY (ORDER_ID) REFERENCES ORDERS (ID);\n",
			GenericDatabaseBuilder.createScript(schema));
	}

	@Test
	public void tableWithoutKeyHasNoPrimaryKey() throws Exception {
		// Without a key line, the table gets no PRIMARY KEY clause, and a column without NOT NULL
		// gets none either.
		assertEquals("CREATE TABLE LOG (\n  TEXT VARCHAR(10)\n);\n\n",
			GenericDatabaseBuilder.createScript(schema("table\n name = LOG\n column = TEXT VARCHAR(10)\nend\n")));
	}

	private static void refused(String text, String message) throws Exception {
		try {
			GenericDatabaseBuilder.createScript(schema(text));
			// fail throws an AssertionError, which is not a SchemaException, so a schema that is
			// accepted fails the test instead of being caught below.
			fail("made a script of " + text);
		} catch (SchemaException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void schemasThatDescribeNoDatabaseAreRefused() throws Exception {
		refused("table\n column = ID INT\nend\n", "A table has no name");
		refused("table\n name = T\n column = ID\nend\n", "The column ID of T has no type");
		refused("table\n name = T\n column = ID INT\n key = NO\nend\n", "The key of T names no column NO");
		refused(ORDERS + ORDERS, "There are two tables ORDERS");
		refused(ORDERS + "reference\n from = ITEMS\n to = ORDERS\n key = ID\nend\n", "There is no table ITEMS");
		// ITEMS has a two-column key (ORDER_ID, LINE) but the reference names only ID, so it is
		// refused. An unnamed reference is called FK_ plus its from and to tables.
		refused(ITEMS + ORDERS + "reference\n from = ORDERS\n to = ITEMS\n key = ID\nend\n",
			"The reference FK_ORDERS_ITEMS must name as many columns as the key of ITEMS");
		refused(ITEMS + ORDERS + "reference\n from = ITEMS\n to = ORDERS\n key = NO\nend\n",
			"The reference FK_ITEMS_ORDERS names no column NO of ITEMS");
	}

	@Test
	public void documentSplitsTypesFromNotNull() throws Exception {
		Document document = GenericDatabaseBuilder.createDocument(schema(ITEMS + ORDERS
			+ "reference\n from = ITEMS\n to = ORDERS\n key = ORDER_ID\nend\n"));
		// Index 1 is LINE because ITEMS comes first and ORDER_ID is its column 0; its "INT NOT
		// NULL" appears as type INT and nullable false.
		Element line = (Element) document.getElementsByTagName("column").item(1);
		assertEquals("LINE", line.getAttribute("name"));
		assertEquals("INT", line.getAttribute("type"));
		assertEquals("false", line.getAttribute("nullable"));
		Element key = (Element) document.getElementsByTagName("foreign-key").item(0);
		assertEquals("FK_ITEMS_ORDERS", key.getAttribute("name"));
		assertEquals("ORDERS", key.getAttribute("references"));
		// There is one primary-key element for each of the two tables.
		assertEquals(2, document.getElementsByTagName("primary-key").getLength());
	}
}
