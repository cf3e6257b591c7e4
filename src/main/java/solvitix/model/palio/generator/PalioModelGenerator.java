/*
 * Adapts Palio object content, given as a String, to the AbstractModelGenerator contract, exposing
 * a generate step and separate getters for the internal and public models.
 */
package solvitix.model.palio.generator;

import solvitix.model.engine.AbstractModelGenerator;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;

public class PalioModelGenerator 
	extends AbstractModelGenerator<PalioInternalModel, PalioPublicModel>{
	
	public PalioModelGenerator(String content){
		
		
	}
	
	public PalioInternalModel getInternalModel() {
		return null;
	}

	public PalioPublicModel getPublicModel() {
		return null;
	}

	public void generate() {
		
	}

}
