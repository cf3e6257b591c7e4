package solvitix.modules.functions;

/**
 * A jPALIO function of the catalogue: its name (module.function, or function) and what it does.
 */
public class FunctionInfo {

	private final String name;
	private final String description;

	public FunctionInfo(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String toolTipText() {
		return "$" + name + ": " + description;
	}
}
