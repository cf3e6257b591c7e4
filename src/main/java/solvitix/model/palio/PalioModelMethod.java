/*
 * Represents a method call inside a Palio model expression: a name plus an ordered list of
 * parameter expressions, with the result typed as Object.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.List;

public class PalioModelMethod extends PalioModelExpression {
	
	private final String name;
	private final List<PalioModelExpression> parameteres;

	/**
	 * Returns the field itself, so callers' edits change this method's parameters.
	 */
	public List<PalioModelExpression> getParameteres() {
		return parameteres;
	}
	
	public PalioModelMethod(String name) {
		// Starts with room for two; addParameter appends in call order and the list grows as
		// needed.
		this.parameteres = new ArrayList<PalioModelExpression>(2);
		this.name = name;
	}
	
	public void addParameter(PalioModelExpression parameter) {
		parameteres.add(parameter);
	}

	@Override
	public Class getTypeOfResult() {
		return Object.class;
	}
	

}
