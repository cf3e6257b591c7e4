package solvitix.model.engine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Debounces generation per key. Each scheduling replaces the pending one and runs after
 * scheduleDelay milliseconds on one background thread.
 */
public abstract class DefaultModelGenerationEngine<K, IM, PM> extends AbstractModelGenerationEngine<K, IM, PM> {
	private HashMap<Object, ScheduledFuture<?>> objectSchedulerMap = new HashMap<Object, ScheduledFuture<?>>();

	/**
	 * A single thread runs generations one at a time. It is a daemon thread, so it does not keep
	 * the JVM alive.
	 */
	ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	private Map<K, IM> internalModelMap = Collections.synchronizedMap(new HashMap<K, IM>());

	private Map<K, PM> publicModelMap = Collections.synchronizedMap(new HashMap<K, PM>());

	private final int scheduleDelay;

	public class GeneratorComand implements Runnable {
		K obj;

		GeneratorComand(K obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Runs on the scheduler thread, hence the synchronized model maps.
			AbstractModelGenerator<IM, PM> modelGenerator = getModelGenerator(obj);
			modelGenerator.generate();
			internalModelMap.put(obj, modelGenerator.getInternalModel());
			publicModelMap.put(obj, modelGenerator.getPublicModel());
			fireGenerationCompleted(obj);
		}
	}

	protected DefaultModelGenerationEngine(int scheduleDelay) {
		this.scheduleDelay = scheduleDelay;
	}

	@Override
	public void cancelGeneration(K object) {
		ScheduledFuture<?> objectSchedulerHandler = objectSchedulerMap.get(object);
		if (objectSchedulerHandler != null)
			objectSchedulerHandler.cancel(true);
		// Fired even when nothing was scheduled for the object. A running generation is
		// interrupted.
		fireGenerationCancelled(object);
	}

	@Override
	public void scheduleGeneration(K object) {
		ScheduledFuture<?> objectSchedulerHandler = scheduler.schedule(new GeneratorComand(object), scheduleDelay, TimeUnit.MILLISECONDS);
		// A replaced pending run is cancelled without interruption, so one already running
		// finishes and still stores its models.
		ScheduledFuture<?> pending = objectSchedulerMap.put(object, objectSchedulerHandler);
		if (pending != null)
			pending.cancel(false);

	}

	/**
	 * Zwraca jaki generator ma został uruchomiony dla danego obiektu. Ta
	 * metoda jest uruchamiana w wewnętrzym wątku. Powinna zawsze zwrócić nowy
	 * obiekt, nie bazować na istniejących modelach ani żaden cash - co to
	 * tego służy właśnie ten silnik.
	 * 
	 * @param obj -
	 *          obiekt, dla którego chcemy otrzymać generator - odpowiedni dla
	 *          klasy jego modelu
	 * @return
	 */
	public abstract AbstractModelGenerator<IM, PM> getModelGenerator(K obj);

	/**
	 * Null until a generation for this key has completed.
	 */
	public IM getInternalModel(String object) {
		return internalModelMap.get(object);
	}

	public PM getPublicModel(String object) {
		return publicModelMap.get(object);
	}

}
