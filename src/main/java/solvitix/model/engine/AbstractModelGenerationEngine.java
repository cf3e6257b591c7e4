package solvitix.model.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generates the models of objects in the background and tells its listeners when a generation
 * of an object completed or was cancelled.
 */
public abstract class AbstractModelGenerationEngine<K, IM, PM> {

	public interface GenerationListener<K> {
		void generationCompleted(K object);

		void generationCancelled(K object);
	}

	private final List<GenerationListener<K>> listeners = new CopyOnWriteArrayList<GenerationListener<K>>();

	public void addGenerationListener(GenerationListener<K> listener) {
		listeners.add(listener);
	}

	public void removeGenerationListener(GenerationListener<K> listener) {
		listeners.remove(listener);
	}

	public abstract void scheduleGeneration(K object);

	public abstract void cancelGeneration(K object);

	protected void fireGenerationCompleted(K object) {
		for (GenerationListener<K> listener : listeners)
			listener.generationCompleted(object);
	}

	protected void fireGenerationCancelled(K object) {
		for (GenerationListener<K> listener : listeners)
			listener.generationCancelled(object);
	}
}
