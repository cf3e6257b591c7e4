// Stand-in for the torn framework: a named list of the symbols that elements may be.
package torn.schema;

import java.util.Arrays;
import java.util.List;

public class SymbolLibrary {

	private final String name;
	private final List<String> symbols;

	public SymbolLibrary(String name, String... symbols) {
		this.name = name;
		this.symbols = Arrays.asList(symbols);
	}

	public String getName() {
		return name;
	}

	public boolean contains(String symbol) {
		return symbols.contains(symbol);
	}
}
