/*
 * A named objective with the functions that satisfy it, each paired with a pertinence score. The
 * LinkedHashMap keeps insertion order when iterated. toString returns only the name, so an
 * objective prints as its name wherever it is concatenated or listed.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.Pertinence;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {

	private String name;
	private Map<Function, Pertinence> functions = new LinkedHashMap<Function, Pertinence>();

	public Objective(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The functions that satisfy it, with their pertinence, in model order.
	 */
	public Map<Function, Pertinence> getFunctions() {
		return functions;
	}

	@Override
	public String toString() {
		return name;
	}
}
