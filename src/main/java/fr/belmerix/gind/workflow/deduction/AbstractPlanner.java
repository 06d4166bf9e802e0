/*
 * Base for planners that turn a plan with functions into a Solution. solve is left to subclasses.
 * createProcess lays out a start event, one task node per function of each partial solution, and
 * an end event. createSolution wraps that process in a Solution named from a shared counter.
 * PlanWithResourcesResolverResult carries back both the per-solution actor assignments and the
 * best solution.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.workflow.deduction.domain.UsecaseModelManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialReduceSolutionWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithTasksAndAssignedActors;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PlanWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.ObjectivesManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Solution;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AbstractPlanner {

	public enum PlanningType {
		Default, Choco
	}

	/**
	 * One counter for all planners: each createSolution call uses its value and then advances it,
	 * giving solution_1, solution_2 and so on across instances.
	 */
	public static int SOLUTION_INDEX = 1;

	/**
	 * Assigns the actors of the plan's functions and builds its best solution.
	 */
	public abstract PlanWithResourcesResolverResult solve(PlanWithFunctions plan) throws Exception;

	/**
	 * A start event, one task per function of each partial solution, in order, then an end event.
	 */
	public Process createProcess(ObjectivesManager objectivesManager, List<PartialSolutionWithTasksAndAssignedActors> orderedTasks,
			String collaborationName, String knowledgeSpaceName) throws Exception {
		Process process = new Process(objectivesManager.getName() + " process", new GJaxbGenericModel());
		process.getModel().getNode().add(createNode("StartEvent", "name", "start"));
		for (PartialSolutionWithTasksAndAssignedActors tasks : orderedTasks) {
			PartialReduceSolutionWithFunctions solution = tasks.getPartialReduceSolution();
			// Functions and actors are paired by index, so the i-th actor is assigned the i-th
			// function, and actors needs at least as many entries as functions. The objective
			// property is what moveNodes groups tasks by.
			for (int i = 0; i < solution.getFunctions().size(); i++) {
				process.getModel().getNode().add(createNode("Task", "name", solution.getFunctions().get(i).getName(), "actor", tasks.getActors().get(i).getName(),
						"objective", solution.getPartialSolution().getPlansEdge().getObjective().getName()));
			}
		}
		process.getModel().getNode().add(createNode("EndEvent", "name", "end"));
		return process;
	}

	/**
	 * namesAndValues is read in pairs: ("Task", "name", "f1", "actor", "a1") gives a Task with two
	 * properties, and an odd count throws ArrayIndexOutOfBoundsException at the last name.
	 */
	private GJaxbNode createNode(String type, String... namesAndValues) {
		GJaxbNode node = new GJaxbNode();
		// A random UUID per node keeps ids distinct across every process built.
		node.setId(UUID.randomUUID().toString());
		node.setType(type);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			GJaxbProperty property = new GJaxbProperty();
			property.setName(namesAndValues[i]);
			property.setValue(namesAndValues[i + 1]);
			node.getProperty().add(property);
		}
		return node;
	}

	public Solution createSolution(Process process, String collaborationName, String knowledgeSpaceName, UsecaseModelManager usecaseManager) throws Exception {
		Solution solution = new Solution("solution_" + SOLUTION_INDEX++);
		solution.addProcess(process);
		return solution;
	}

	public static class PlanWithResourcesResolverResult {

		/**
		 * For each reduced solution of the plan, in order, its assignments of best actors.
		 */
		List<List<PartialSolutionWithTasksAndAssignedActors>> validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors = new ArrayList<List<PartialSolutionWithTasksAndAssignedActors>>();
		/**
		 * Null until a planner's solve sets it.
		 */
		Solution bestSolutionWithBestActors = null;

		public Solution getBestSolutionWithBestActors() {
			return bestSolutionWithBestActors;
		}
	}
}
