/*
 * Supplies a generation engine for Palio models keyed by String objects. The constructor passes
 * 200 to the default engine and keeps the edit context. getModelGenerator then turns an object
 * into a PalioModelGenerator, built from the text that getObjectContent returns for it.
 */
package solvitix.model.palio;

import solvitix.model.engine.AbstractModelGenerator;
import solvitix.model.engine.DefaultModelGenerationEngine;
import solvitix.model.palio.generator.PalioModelGenerator;
import solvitix.modules.object.ObjectEditContext;

public class PalioModelGenerationEngine extends DefaultModelGenerationEngine<
		String, PalioInternalModel, PalioPublicModel> {

	private final ObjectEditContext editContext;
	
	public PalioModelGenerationEngine(ObjectEditContext editContext) {
		super(200);
		this.editContext = editContext;
	}
	
	@Override
	public AbstractModelGenerator<PalioInternalModel, PalioPublicModel> getModelGenerator(
			String object) {
		// A new generator is made on every call, so separate objects never share generator state.
		return new PalioModelGenerator(getObjectContent(object));
	}
	
	private String getObjectContent(String object) {		
		return null;
	}

	
	
}
