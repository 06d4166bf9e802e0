/*
 * Builds a named plan from one partial solution per objective, taken in the given order. It adds
 * up their pertinence into the plan's score and reduces each solution against the functions
 * already held. The heldFunctions list is shared across iterations and grows as the loop runs, so
 * each reduction sees every function returned by the earlier ones. Order therefore matters: the
 * same solutions given in another order can give other reduced solutions.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import fr.belmerix.gind.campaign.manager.data.model.GJaxbSimplePotentialitiesManagement;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.ObjectivesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One satisfying function for each objective, in priority order.
 */
public class PlanWithFunctions {

	/**
	 * Static counter shared by every instance and never reset here; each construction takes the
	 * current value for the name and then increments it, giving plan_1, plan_2 and so on.
	 */
	public static int PLAN_INDEX = 1;

	private String name;
	private int pertinence = 0;
	private ObjectivesManager objectivesManager;
	private List<PartialReduceSolutionWithFunctions> orderedAndReducedSolutionForEachProblems = new ArrayList<PartialReduceSolutionWithFunctions>();
	private GJaxbSimplePotentialitiesManagement simplePotentialitiesManagement;

	public PlanWithFunctions(ObjectivesManager objectivesManager, List<PartialSolutionWithFunctions> orderedSolutionForEachProblems,
			GJaxbSimplePotentialitiesManagement simplePotentialitiesManagement) {
		this.name = "plan_" + PLAN_INDEX++;
		this.objectivesManager = objectivesManager;
		this.simplePotentialitiesManagement = simplePotentialitiesManagement;
		List<Function> heldFunctions = new ArrayList<Function>();
		for (PartialSolutionWithFunctions solution : orderedSolutionForEachProblems) {
			// The plan's pertinence is a plain sum: solutions scoring 5 and 3 give 8, and an empty
			// list leaves the initial 0.
			pertinence += solution.getPertinence().getValue();
			// The reduction must come before the addAll below, so that a solution is reduced
			// against earlier functions only and never against its own.
			PartialReduceSolutionWithFunctions reducedSolution = new PartialReduceSolutionWithFunctions(solution, heldFunctions);
			heldFunctions.addAll(reducedSolution.getFunctions());
			orderedAndReducedSolutionForEachProblems.add(reducedSolution);
		}
	}

	public String getName() {
		return name;
	}

	public int getPertinence() {
		return pertinence;
	}

	public ObjectivesManager getObjectivesManager() {
		return objectivesManager;
	}

	public List<PartialReduceSolutionWithFunctions> getOrderedAndReducedSolutionForEachProblems() {
		return orderedAndReducedSolutionForEachProblems;
	}
}
