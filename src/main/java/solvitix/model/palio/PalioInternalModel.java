package solvitix.model.palio;

/**
 * The model of a Palio object that its generator keeps for itself.
 */
public class PalioInternalModel {
}
