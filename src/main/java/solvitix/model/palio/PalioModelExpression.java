package solvitix.model.palio;

/**
 * An expression of a Palio object's model.
 */
public abstract class PalioModelExpression {

	public abstract Class getTypeOfResult();
}
