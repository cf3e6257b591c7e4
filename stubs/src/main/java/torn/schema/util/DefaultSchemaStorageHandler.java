// Stand-in for the torn framework: a schema as plain text (.sc). Each element is a block: a line with its
// symbol, a line "name = value" for each property (a property given on several lines holds the list of
// their values), and a line "end". Blank lines and lines starting with # are skipped.
package torn.schema.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;

public class DefaultSchemaStorageHandler {

	public void store(Schema schema, PrintWriter out) throws SchemaException, IOException {
		for (Element element : schema.getElements()) {
			out.println(((DefaultElement) element).getSymbol());
			Properties properties = element.getProperties();
			for (String name : properties.getNames()) {
				Object value = properties.getValue(name);
				for (Object each : value instanceof List ? (List<?>) value : Arrays.asList(value))
					out.println("\t" + name + " = " + (each == null ? "" : each));
			}
			out.println("end");
			out.println();
		}
		if (out.checkError())
			throw new IOException("The schema could not be written");
	}

	/** Adds the elements that the text describes to the schema. */
	@SuppressWarnings("unchecked")
	public void load(Reader in, DefaultSchema schema) throws SchemaException, IOException {
		BufferedReader lines = new BufferedReader(in);
		String symbol = null;
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		int number = 0;
		for (String line; (line = lines.readLine()) != null; ) {
			line = line.trim();
			number++;
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (symbol == null && line.matches("\\S+"))
				symbol = line;
			else if (symbol != null && line.equals("end")) {
				DefaultElement element = schema.addElement(symbol);
				for (Map.Entry<String, Object> property : properties.entrySet())
					element.getProperties().create(property.getKey(), property.getValue(), null);
				symbol = null;
				properties.clear();
			} else if (symbol != null && line.indexOf('=') > 0) {
				String name = line.substring(0, line.indexOf('=')).trim(), value = line.substring(line.indexOf('=') + 1).trim();
				Object before = properties.get(name);
				if (before instanceof List)
					((List<Object>) before).add(value);
				else
					properties.put(name, before == null ? value : new ArrayList<Object>(Arrays.asList(before, value)));
			} else
				throw new SchemaException("Line " + number + ": expected " + (symbol == null ? "a symbol" : "name = value or end") + ", not " + line);
		}
		if (symbol != null)
			throw new SchemaException("The element " + symbol + " has no end");
	}
}
