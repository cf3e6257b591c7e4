package solvitix.model.engine;

/**
 * Główny interfejs do tworzenia obiektów modelu.
 */
public interface ModelGenerator<IM, PM> {

	public IM getInternalModel();

	public PM getPublicModel();

	/**
	 * Builds the models that the two getters return.
	 */
	public void generate();
}
