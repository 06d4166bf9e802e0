/*
 * Keeps the wrapped partial solution's functions in their order, minus any found in the held list.
 * getMainFunction still answers from the wrapped solution even when that function was filtered
 * out.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A partial solution less the functions that an earlier solution of the same plan already holds.
 */
public class PartialReduceSolutionWithFunctions {

	private PartialSolutionWithFunctions partialSolution;
	private List<Function> functions = new ArrayList<Function>();

	public PartialReduceSolutionWithFunctions(PartialSolutionWithFunctions partialSolution, List<Function> heldFunctions) {
		this.partialSolution = partialSolution;
		for (Function function : partialSolution.getFunctions()) {
			// contains uses equals: functions [f3, f2, f1] with held [f3] leave [f2, f1].
			if (!heldFunctions.contains(function)) {
				functions.add(function);
			}
		}
	}

	public PartialSolutionWithFunctions getPartialSolution() {
		return partialSolution;
	}

	public Function getMainFunction() {
		return partialSolution.getMainFunction();
	}

	public List<Function> getFunctions() {
		return functions;
	}
}
