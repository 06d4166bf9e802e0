/*
 * Default planner: for each reduced solution of a plan, it looks up the best actors of every
 * function and enumerates their combinations with CartesianProduct. It keeps up to a
 * mode-dependent number of those combinations. The first combination of each reduced solution
 * forms the best tasks, from which createProcess and createSolution build the one solution
 * returned along with all kept candidates. Each function's best actors are also logged into
 * functionsGraphDetails.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.commons.utils.maths.CartesianProduct;
import fr.belmerix.gind.workflow.deduction.campaign.CampaignResult;
import fr.belmerix.gind.workflow.deduction.domain.UsecaseModelManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialReduceSolutionWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithTasksAndAssignedActors;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PlanWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.actor.nodes.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Solution;
import fr.belmerix.gind.workflow.report.GJaxbDeductionModeType;
import fr.belmerix.gind.workflow.report.GJaxbErrorReport;
import fr.belmerix.gind.workflow.report.GJaxbMessageType;
import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RioDefaultPlanner extends AbstractPlanner {

	private UsecaseModelManager usecaseManager;
	private GJaxbDeductionModeType solutionMode;
	private ACTORS_SELECTION_MODE actorsSelectionMode;
	/**
	 * Null means no limit, unless the mode is FIRST_GOOD_SOLUTION.
	 */
	private Integer numberOfResourceCombinations;
	private GJaxbMessageType functionsGraphDetails;

	public RioDefaultPlanner(UsecaseModelManager usecaseManager, GJaxbDeductionModeType solutionMode, ACTORS_SELECTION_MODE actorsSelectionMode,
			Integer numberOfResourceCombinations, GJaxbErrorReport errorReport, GJaxbMessageType functionsGraphDetails,
			BlockingQueue<CampaignResult> campaignResultsQueue, GJaxbProgressionReport currentProgressReport) {
		this.usecaseManager = usecaseManager;
		this.solutionMode = solutionMode;
		this.actorsSelectionMode = actorsSelectionMode;
		this.numberOfResourceCombinations = numberOfResourceCombinations;
		this.functionsGraphDetails = functionsGraphDetails;
	}

	/**
	 * For each reduced solution of the plan, the assignments of one best actor to each of its
	 * functions: only the first in FIRST_GOOD_SOLUTION mode, at most numberOfResourceCombinations
	 * when it is set. The best solution is made of the first assignment of each.
	 */
	@Override
	public PlanWithResourcesResolverResult solve(PlanWithFunctions plan) throws Exception {
		// FIRST_GOOD_SOLUTION gives 1 whatever the setting; otherwise a setting of 5 gives 5, and
		// null gives Integer.MAX_VALUE, in effect no limit.
		int maxCombinations = solutionMode == GJaxbDeductionModeType.FIRST_GOOD_SOLUTION ? 1
				: numberOfResourceCombinations != null ? numberOfResourceCombinations : Integer.MAX_VALUE;
		PlanWithResourcesResolverResult result = new PlanWithResourcesResolverResult();
		List<PartialSolutionWithTasksAndAssignedActors> bestTasks = new ArrayList<PartialSolutionWithTasksAndAssignedActors>();
		for (PartialReduceSolutionWithFunctions solution : plan.getOrderedAndReducedSolutionForEachProblems()) {
			List<List<Actor>> bestActorsByFunction = new ArrayList<List<Actor>>();
			for (Function function : solution.getFunctions()) {
				List<Actor> bestActors = function.getBestActors(actorsSelectionMode);
				bestActorsByFunction.add(bestActors);
				GJaxbMessageType details = new GJaxbMessageType();
				// Adds, for example, "f1 <- [a1, a2]" under functionsGraphDetails, which must not
				// be null.
				details.setContent(function.getName() + " <- " + bestActors.stream().map(Actor::getName).toList());
				functionsGraphDetails.getSubMessage().add(details);
			}
			LinkedBlockingQueue<List<Actor>> assignments = new LinkedBlockingQueue<List<Actor>>();
			// product fills the unbounded queue completely before returning and ends it with
			// POISON_KILL, so take below never blocks. All combinations are built even when only
			// one is kept: 3 functions with 10 actors each queue 1000 lists.
			new CartesianProduct().product(bestActorsByFunction, null, assignments);
			List<PartialSolutionWithTasksAndAssignedActors> candidates = new ArrayList<PartialSolutionWithTasksAndAssignedActors>();
			// POISON_KILL is compared by identity, and the cast to Object lets the differently
			// typed lists be compared. The loop stops at the pill or once maxCombinations
			// candidates are kept.
			for (List<Actor> actors = assignments.take(); actors != (Object) CartesianProduct.POISON_KILL
					&& candidates.size() < maxCombinations; actors = assignments.take()) {
				candidates.add(new PartialSolutionWithTasksAndAssignedActors(solution, actors));
			}
			result.validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors.add(candidates);
			// Each function needs at least one best actor: an empty list yields no combination,
			// and get(0) then throws. A reduced solution with no functions yields one empty
			// combination.
			bestTasks.add(candidates.get(0));
		}
		String collaborationName = usecaseManager.getCollaborationName();
		String knowledgeSpaceName = usecaseManager.getKnowledgeSpaceName();
		Process process = createProcess(plan.getObjectivesManager(), bestTasks, collaborationName, knowledgeSpaceName);
		Solution solution = createSolution(process, collaborationName, knowledgeSpaceName, usecaseManager);
		solution.setOrderedSolutionForEachProblems(bestTasks);
		solution.setPlanWithFunctions(plan);
		solution.planify();
		result.bestSolutionWithBestActors = solution;
		return result;
	}
}
