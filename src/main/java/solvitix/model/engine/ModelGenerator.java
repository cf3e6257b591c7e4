package solvitix.model.engine;

/**
 * G³ówny interfejs do tworzenia obiektów modelu.
 */
public interface ModelGenerator<IM, PM> {

	public IM getInternalModel();

	public PM getPublicModel();

	public void generate();
}
