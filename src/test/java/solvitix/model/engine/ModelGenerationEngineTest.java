/*
 * Checks that scheduling one name twice keeps a single pending generation and that cancelling
 * drops it. "site.page" is scheduled twice and then cancelled, and "site.menu" is scheduled twice.
 * After the wait, the listener must have seen exactly one completion, for "site.menu".
 */
package solvitix.model.engine;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import solvitix.model.palio.PalioModelGenerationEngine;

public class ModelGenerationEngineTest {

	@Test
	public void generationScheduledAgainReplacesThePendingOne() throws Exception {
		// The generation runs while the test thread sleeps, so completions are collected in a list
		// that accepts adds from another thread.
		final List<String> completed = new CopyOnWriteArrayList<String>();
		PalioModelGenerationEngine engine = new PalioModelGenerationEngine(null);
		engine.addGenerationListener(new AbstractModelGenerationEngine.GenerationListener<String>() {
			public void generationCompleted(String object) {
				completed.add(object);
			}
			public void generationCancelled(String object) {
			}
		});
		engine.scheduleGeneration("site.page");
		engine.scheduleGeneration("site.page");
		engine.cancelGeneration("site.page");
		engine.scheduleGeneration("site.menu");
		engine.scheduleGeneration("site.menu");
		Thread.sleep(800);
		assertEquals(Arrays.asList("site.menu"), completed);
	}
}
