/*
 * Collects, at construction, the main function and everything it requires through a depth-first
 * walk in which each function is added after the functions it requires. The static check walks the
 * same Requires links to record functions that have no candidate actor. Priority and pertinence
 * can be replaced later through the setters.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import fr.belmerix.gind.workflow.deduction.ACTORS_SELECTION_MODE;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges.Plans;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.Objective;
import fr.belmerix.gind.workflow.report.GJaxbErrorReport;

import java.util.ArrayList;
import java.util.List;

/**
 * One function that satisfies the objective of a Plans edge.
 */
public class PartialSolutionWithFunctions {

	private Plans plansEdge;
	private Function mainFunction;
	private Pertinence pertinence;
	private Priority priority;
	private List<Function> functions = new ArrayList<Function>();

	public PartialSolutionWithFunctions(Plans plansEdge, Function mainFunction, Pertinence pertinence, Priority priority) {
		this.plansEdge = plansEdge;
		this.mainFunction = mainFunction;
		this.pertinence = pertinence;
		this.priority = priority;
		addWithRequiredFunctions(mainFunction, new ArrayList<Function>());
	}

	/**
	 * visited stops cycles and repeats: if f1 requires f2 and f3, and f2 requires f3, the list
	 * becomes [f3, f2, f1]; a cycle f1 -> f2 -> f1 gives [f2, f1].
	 */
	private void addWithRequiredFunctions(Function function, List<Function> visited) {
		if (visited.contains(function)) {
			return;
		}
		visited.add(function);
		for (Function requiredFunction : function.getRequiredFunctions()) {
			addWithRequiredFunctions(requiredFunction, visited);
		}
		functions.add(function);
	}

	/**
	 * False when this function, or one that it requires, has no candidate actor. Each such
	 * function is named once in the repair of the error report.
	 */
	public static boolean allFunctionsInSolutionAtLeastOneActor(Function function, Objective objective, GJaxbErrorReport errorReport,
			ACTORS_SELECTION_MODE actorsSelectionMode, List<Function> visited) {
		// A function already in the caller's visited list counts as passing, so it is checked and
		// reported only once per walk.
		if (visited.contains(function)) {
			return true;
		}
		visited.add(function);
		boolean atLeastOneActor = !function.getBestActors(actorsSelectionMode).isEmpty();
		List<String> noneActorForFunction = errorReport.getRepair().getNoneActorForFunction().getFunction();
		if (!atLeastOneActor && !noneActorForFunction.contains(function.getName())) {
			noneActorForFunction.add(function.getName());
		}
		for (Function requiredFunction : function.getRequiredFunctions()) {
			// The recursive call sits on the right of &=, so it runs even after a failure, and
			// every function without actors gets recorded.
			atLeastOneActor &= allFunctionsInSolutionAtLeastOneActor(requiredFunction, objective, errorReport, actorsSelectionMode, visited);
		}
		return atLeastOneActor;
	}

	public Plans getPlansEdge() {
		return plansEdge;
	}

	public Function getMainFunction() {
		return mainFunction;
	}

	public Pertinence getPertinence() {
		return pertinence;
	}

	public void setPertinence(Pertinence pertinence) {
		this.pertinence = pertinence;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * The main function and all that it requires, transitively, each once, required ones first.
	 */
	public List<Function> getFunctions() {
		return functions;
	}
}
