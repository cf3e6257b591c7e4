package solvitix.model.engine;

/**
 * A generator of the models of one object, run once by a generation engine.
 */
public abstract class AbstractModelGenerator<IM, PM> implements ModelGenerator<IM, PM> {
}
