package fr.belmerix.gind.workflow.deduction;

/**
 * Passed to Function.getBestActors to choose the candidate actors of a function.
 */
public enum ACTORS_SELECTION_MODE {
	/**
	 * The persons that provide a function are its candidates; the organizations only when no
	 * person provides it.
	 */
	PERSON_FIRST
}
