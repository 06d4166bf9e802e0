package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.actor.nodes.Actor;

import java.util.List;

/**
 * A reduced solution and one actor for each of its functions, in the same order.
 */
public class PartialSolutionWithTasksAndAssignedActors {

	private PartialReduceSolutionWithFunctions partialReduceSolution;
	private List<Actor> actors;

	public PartialSolutionWithTasksAndAssignedActors(PartialReduceSolutionWithFunctions partialReduceSolution, List<Actor> actors) {
		this.partialReduceSolution = partialReduceSolution;
		// The list is stored as passed, not copied, so its i-th actor matches the i-th function
		// only while the caller keeps both in step.
		this.actors = actors;
	}

	public PartialReduceSolutionWithFunctions getPartialReduceSolution() {
		return partialReduceSolution;
	}

	public List<Actor> getActors() {
		return actors;
	}
}
