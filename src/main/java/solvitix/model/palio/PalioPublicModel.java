package solvitix.model.palio;

/**
 * The model of a Palio object that the editor's features read.
 */
public class PalioPublicModel {
}
