/*
 * Deduces collaborative processes from an objectives manager. It reads tuning options from a JSON
 * property, picks for each objective the most pertinent functions that have at least one actor,
 * and turns the resulting plans into solutions. deduce runs the work as a pipeline on four threads
 * that share atomic counters, stop flags and one progress report. A plan thread feeds a planner
 * thread through a queue, the planner thread feeds a reporting thread through a second queue, and
 * a fourth thread polls the counters every second. Each stage tells the next one to finish with a
 * poison pill, and every result, progress update and error reaches the caller through the campaign
 * results queue rather than a return value.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutions;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbPotentialitiesManagement;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbSimplePotentialitiesManagement;
import fr.belmerix.gind.commons.utils.ExceptionHelper;
import fr.belmerix.gind.commons.utils.maths.CartesianProduct;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishOptions;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishSyncModel;
import fr.belmerix.gind.gov.process.mining.improver.ProcessImproversManager;
import fr.belmerix.gind.marshaller.JSONJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.sharedOptions.GJaxbNotification;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.workflow.deduction.campaign.CampaignResult;
import fr.belmerix.gind.workflow.deduction.campaign.ErrorResult;
import fr.belmerix.gind.workflow.deduction.campaign.ProgressResult;
import fr.belmerix.gind.workflow.deduction.campaign.ScenarioResult;
import fr.belmerix.gind.workflow.deduction.domain.UsecaseModelManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialReduceSolutionWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithTasksAndAssignedActors;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Pertinence;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PlanWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Priority;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges.Plans;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.ObjectivesManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Solution;
import fr.belmerix.gind.workflow.report.GJaxbDeductionCampaignStatusType;
import fr.belmerix.gind.workflow.report.GJaxbDeductionModeType;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReport;
import fr.belmerix.gind.workflow.report.GJaxbError;
import fr.belmerix.gind.workflow.report.GJaxbErrorReport;
import fr.belmerix.gind.workflow.report.GJaxbMessageType;
import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point from the base strategy is doDeduceProcessFromOneObjectivesManager; getName,
 * getDescription, getFavoriteDomains and the Javascript hooks describe the strategy to its
 * callers.
 */
public class SimpleSatisfactionStrategyDeductionCampaign extends AbstractDeductionStrategyFromOneObjectivesManager {
	private static Logger LOG = LoggerFactory.getLogger(SimpleSatisfactionStrategyDeductionCampaign.class.getName());
	protected static Map<String, GJaxbNode> CACHED_ORGANIZATIONS = new HashMap<String, GJaxbNode>();

	public SimpleSatisfactionStrategyDeductionCampaign() throws Exception {
		System.out.println("-------- SimpleSatisfactionStrategyDeduction");
	}

	@Override
	public String getName() {
		return "Simple Satisfaction Strategy Process Deduction";
	}

	@Override
	public void doDeduceProcessFromOneObjectivesManager(GJaxbCampaign campaign, GJaxbDeductionModeType deductionMode,
			String currentCollaborationName, String currentKnowledgeSpaceName, ObjectivesManager objectivesManager,
			List<GJaxbProperty> data, GJaxbNode project, BlockingQueue<CampaignResult> campaignResultsQueue) throws Exception {
		// Every option is read before deduce starts, so a malformed value fails here, is printed
		// and rethrown to the caller before any worker thread exists.
		try {
			// retrieve selected planner solver from input data
			AbstractPlanner.PlanningType selectedPlanningSolver = getSelectedPlanningSolver(data);

			// retrieve termination spent limit from input data
			Integer terminationSpentLimit = getTerminationSpentLimitFromInput(data);

			// retrieve number of combinations from input data
			Integer numberOfResourceCombinations = getNumberOfResourceCombinations(data);

			// retrieve activeMoveImprover from input data
			Boolean activeMoveImprover = getActiveMoveImprover(data);

			// retrieve actorsSelectionMode from input data
			ACTORS_SELECTION_MODE actorsSelectionMode = getActorsSelectionMode(data);

			// retrieve potentiality management from potentialities
			GJaxbPotentialitiesManagement potentialitiesManagement = getPotentialitiesManagement(data);

			deduce(campaign, objectivesManager, selectedPlanningSolver, potentialitiesManagement, project, terminationSpentLimit,
					numberOfResourceCombinations, activeMoveImprover, deductionMode, actorsSelectionMode, campaignResultsQueue);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads the actor selection mode from the JSON array stored in the "satisfactionProperties"
	 * property and falls back to PERSON_FIRST when the array or the entry is absent.
	 */
	private ACTORS_SELECTION_MODE getActorsSelectionMode(List<GJaxbProperty> data) {
		ACTORS_SELECTION_MODE actorsSelectionMode = null;
		// The outer "satisfactionProperties" property must exist in data, because getValue is
		// called on the lookup result directly; the same holds for every option reader below.
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			// The value is a JSON array string that is turned into a property list, so each reader
			// parses the whole array again on every call.
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("actorsSelectionMode", props) != null) {
				// valueOf needs the exact enum constant name; unlike the planning solver, the
				// value is not trimmed, so " PERSON_FIRST" throws IllegalArgumentException.
				actorsSelectionMode = ACTORS_SELECTION_MODE
						.valueOf(GenericModelHelper.findProperty("actorsSelectionMode", props).getValue());
			}
		}
		if (actorsSelectionMode == null) {
			actorsSelectionMode = ACTORS_SELECTION_MODE.PERSON_FIRST;
		}
		return actorsSelectionMode;
	}

	/**
	 * Reads the flag that makes the reporting thread run the move improver on each solution's
	 * first process; defaults to false.
	 */
	private Boolean getActiveMoveImprover(List<GJaxbProperty> data) {
		Boolean activeMoveImprover = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("activeMoveImprover", props) != null) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other text,
				// including "yes" or "1", gives false.
				activeMoveImprover = Boolean.valueOf(GenericModelHelper.findProperty("activeMoveImprover", props).getValue());
			}
		}
		if (activeMoveImprover == null) {
			activeMoveImprover = false;
		}
		return activeMoveImprover;
	}

	/**
	 * Returns null when no potentialities entry is given, which makes deduce run without simple
	 * potentialities management.
	 */
	private GJaxbPotentialitiesManagement getPotentialitiesManagement(List<GJaxbProperty> data) throws Exception {
		GJaxbPotentialitiesManagement potentialitiesManagement = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("potentialitiesManagement", props) != null) {
				// The raw JSON value is wrapped as the field of an object keyed
				// "potentialitiesManagement" so the JSON-to-JAXB unmarshaller can bind it to the
				// root element; for example the value {...} becomes { "potentialitiesManagement":
				// {...} }.
				potentialitiesManagement = JSONJAXBContext.getInstance().unmarshall("{ \"potentialitiesManagement\": " + GenericModelHelper.findProperty("potentialitiesManagement", props).getValue() + " }",
						GJaxbPotentialitiesManagement.class);
			}
		}
		return potentialitiesManagement;
	}

	/**
	 * Returns null when no limit is given; a non-numeric value makes parseInt throw
	 * NumberFormatException, which reaches the caller.
	 */
	private Integer getTerminationSpentLimitFromInput(List<GJaxbProperty> data) {
		Integer terminationSpentLimit = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("terminationSpentLimit", props) != null) {
				terminationSpentLimit = Integer.parseInt(GenericModelHelper.findProperty("terminationSpentLimit", props).getValue());
			}
		}
		return terminationSpentLimit;
	}

	/**
	 * Returns null when absent; the value is handed unchanged to the planner as its number of
	 * resource combinations.
	 */
	private Integer getNumberOfResourceCombinations(List<GJaxbProperty> data) {
		Integer numberOfResourceCombinations = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("numberOfResourceCombinations", props) != null) {
				numberOfResourceCombinations = Integer.parseInt(GenericModelHelper.findProperty("numberOfResourceCombinations", props).getValue());
			}
		}
		return numberOfResourceCombinations;
	}

	/**
	 * Returns null when absent, and createPlannerResolver treats null like Default.
	 */
	private AbstractPlanner.PlanningType getSelectedPlanningSolver(List<GJaxbProperty> data) {
		AbstractPlanner.PlanningType selectedPlanningSolver = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("selectedPlanningSolver", props) != null) {
				// The value is trimmed before valueOf, so surrounding spaces are accepted, but the
				// case must match an enum constant.
				selectedPlanningSolver = AbstractPlanner.PlanningType.valueOf(GenericModelHelper.findProperty("selectedPlanningSolver", props).getValue().trim());
			}
		}
		return selectedPlanningSolver;
	}

	/**
	 * Sets up the shared state and submits four tasks, then returns at once; the work continues on
	 * the pool and the caller must read campaignResultsQueue for progress, errors and
	 * ScenarioResult entries.
	 */
	public void deduce(GJaxbCampaign campaign, ObjectivesManager objectivesManager, AbstractPlanner.PlanningType selectedPlanningSolver, GJaxbPotentialitiesManagement potentialitiesManagement, GJaxbNode project, Integer terminationSpentLimit,
			Integer numberOfResourceCombinations, boolean activateMoveImprover, GJaxbDeductionModeType solutionMode, ACTORS_SELECTION_MODE actorsSelectionMode, BlockingQueue<CampaignResult> campaignResultsQueue) throws Exception {
		// init static var
		AbstractPlanner.SOLUTION_INDEX = 1;
		// Both indexes are static, so each call restarts solution and plan numbering at 1 for
		// every user of these fields.
		PlanWithFunctions.PLAN_INDEX = 1;

		String collaborationName = getUsecaseManager().getCollaborationName();
		String knowledgeSpaceName = getUsecaseManager().getKnowledgeSpaceName();

		/********** INIT deduction Report ****************************************************************************************************************************************************************************/
		AtomicBoolean campaignEnded = new AtomicBoolean(false); 
		AtomicInteger solutionProcessedNumber = new AtomicInteger(0);
		AtomicInteger solutionsFoundNumber = new AtomicInteger(0);
		// The repair lists and an empty error message are created up front because detectError
		// reads all three without null checks, and the planner code receives this same report.
		GJaxbErrorReport errorReport = new GJaxbErrorReport();
		errorReport.setRepair(new GJaxbErrorReport.Repair());
		errorReport.getRepair().setNoneActorForFunction(new GJaxbErrorReport.Repair.NoneActorForFunction());
		errorReport.getRepair().setNoneFunctionForObjective(new GJaxbErrorReport.Repair.NoneFunctionForObjective());
		errorReport.setError(new GJaxbError());
		errorReport.getError().setErrorMessage("");
		GJaxbProgressionReport currentProgressReport = new GJaxbProgressionReport();
		// The first progress report announces 0 processed out of 0 to process with status RUNNING.
		currentProgressReport.setSolutionProcessed(solutionProcessedNumber.get());
		currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
		currentProgressReport.setGlobalProgression(new GJaxbProgressionReport.GlobalProgression());
		// Three steps match the addStep calls below, which use indexes 0, 1 and 2.
		currentProgressReport.getGlobalProgression().setNumberOfStepsForOneStrategy(3);
		currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.RUNNING);
		campaignResultsQueue.add(new ProgressResult(currentProgressReport));

		// Stays null when no potentialities management was configured.
		GJaxbSimplePotentialitiesManagement simplePotentialityManagement = potentialitiesManagement != null
				? potentialitiesManagement.getSimplePotentialitiesManagement() : null;

		// find all possible functions by objective
		final TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem = findAllPossibleSolutionsByProblem(collaborationName, knowledgeSpaceName,
				objectivesManager, solutionMode, getCoreClient(), errorReport);

		// if occurs error - error collaborative process / error actor / error objective
		if (!errorReport.getReportMessage().isEmpty()) {
			// An error found while grouping functions by problem ends the campaign before any
			// thread is started: the error, then a CRASHED progress report, are queued and the
			// method returns.
			System.out.println("Send error report ....");
			campaignResultsQueue.add(new ErrorResult(errorReport));
			campaignEnded.set(true);
			GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
			crashReport.setError(errorReport.getError());
			crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
			currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
			campaignResultsQueue.add(new ProgressResult(crashReport));
			return;
		}
		// Writes the priority, objective and pertinence tree into the campaign observation before
		// the three placeholder messages below are appended.
		translateMapSolutionsByProblemIntoObservation(campaign, solutionsByProblem);
		// These three messages are attached to the observation now, with zero counts, and the plan
		// and solution tasks later rewrite their content and add sub-messages to them.
		final GJaxbMessageType numberOfPlansFoundWithoutResources = new GJaxbMessageType();
		numberOfPlansFoundWithoutResources.setContent("Number of plan without resources : 0");
		campaign.getObservation().getSubMessage().add(numberOfPlansFoundWithoutResources);
		final GJaxbMessageType functionsGraphDetails = new GJaxbMessageType();
		functionsGraphDetails.setContent("Functions Graph Details");
		campaign.getObservation().getSubMessage().add(functionsGraphDetails);
		GJaxbMessageType numberOfPlansFoundWithResources = new GJaxbMessageType();
		numberOfPlansFoundWithResources.setContent("Number of possible solutions: 0");
		campaign.getObservation().getSubMessage().add(numberOfPlansFoundWithResources);

		// if occurs error - error collaborative process / error actor / error objective
		if (detectError(errorReport)) {
			// An error here queues an ErrorResult and a CRASHED report, but the tasks below are
			// still submitted.
			campaignResultsQueue.add(new ErrorResult(errorReport));
			GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
			crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
			campaignResultsQueue.add(new ProgressResult(crashReport));
		} else {
			// Step 0 records that each objective has at least one candidate function.
			addStep(0, "At least one function has been found by objectives", currentProgressReport.getGlobalProgression().getStep());
			campaignResultsQueue.add(new ProgressResult(currentProgressReport));
		}

		// find best pertinent plan + valid pertinent-prioritized plans
		GJaxbCountSolutions countReq = new GJaxbCountSolutions();
		countReq.setCampaignId(campaign.getCampaignId());
		// Starts from the number of solutions already stored for this campaign; the progress task
		// polls this count again every second and compares it with the number of solutions
		// announced.
		AtomicInteger solutionsFoundNumberInDatabase = new AtomicInteger(this.getCampaignClient().countSolutions(countReq).getSolutionsNumber());
		// campaignEnded is still false here since the early-return path is the only one that set
		// it, so all three flags start false.
		AtomicBoolean stopTask1 = new AtomicBoolean(campaignEnded.get()); 
		AtomicBoolean stopTask3 = new AtomicBoolean(campaignEnded.get()); 
		AtomicBoolean stopTask4 = new AtomicBoolean(campaignEnded.get()); 

		// plansQueue carries plans from the plan task to the solution task, and solutionQueue
		// carries solutions from the solution task to the reporting task; both are unbounded, so
		// add never blocks.
		final BlockingQueue<PlanWithFunctions> plansQueue = new LinkedBlockingQueue<PlanWithFunctions>();
		final BlockingQueue<Solution> solutionQueue = new LinkedBlockingQueue<Solution>();

		// Create a fixed-size thread pool
		ExecutorService executor = Executors.newFixedThreadPool(4);

		// Task 1: report progression thread
		executor.submit(() -> {
			try {
				// Repeat the following loop until all the tasks are completed
				while (!stopTask1.get()) {
					// Polls once per second, so progress reports and the stop decision lag the
					// other tasks by up to that long.
					Thread.sleep(1000);
					boolean change = false;

					// In FIRST_GOOD_SOLUTION mode the campaign is over as soon as the database
					// holds exactly one solution, so the counters are forced to 1/1 and the loop
					// stops.
					if (solutionsFoundNumberInDatabase.get() == 1 && solutionMode.equals(GJaxbDeductionModeType.FIRST_GOOD_SOLUTION)) {
						solutionsFoundNumber.set(1);
						solutionProcessedNumber.set(1);
						campaignEnded.set(true);
						stopTask1.set(true);
					}
					// The number to process only moves upward in reports; a later lower value,
					// such as after a failed solution build, is not sent from here.
					if (solutionsFoundNumber.get() > 0 && solutionsFoundNumber.get() > currentProgressReport.getNumberOfSolutionsToProcess()) {
						change = true;
						currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
					}
					if (solutionProcessedNumber.get() > currentProgressReport.getSolutionProcessed()) {
						change = true;
						currentProgressReport.setSolutionProcessed(solutionProcessedNumber.get());
					}
					// A report is queued only when a counter went up, so idle seconds produce no
					// traffic.
					if (change) { 	// send new progression
						System.out.println("Send progress report ....");
						campaignResultsQueue.add(new ProgressResult(currentProgressReport));
					}
					solutionsFoundNumberInDatabase.set(this.getCampaignClient().countSolutions(countReq).getSolutionsNumber());
					// Passes the end of the campaign on to the solution task, which notices it
					// only when its take returns and the loop condition is checked again.
					stopTask3.set(campaignEnded.get());
					if (campaignEnded.get()) {
						if (currentProgressReport.getDeductionCampaignStatus() == GJaxbDeductionCampaignStatusType.CRASHED) {
							stopTask1.set(true);
						} else {
							if (solutionsFoundNumber.get() > 0) {
								// A normal end needs the database count to catch up with the
								// number of solutions announced. Until then the loop keeps
								// polling. If no solution was ever announced (solutionsFoundNumber
								// is 0), stopTask1 is not set here.
								stopTask1.set(solutionsFoundNumber.get() == solutionsFoundNumberInDatabase.get());
							}
						}
					}
				}
				// send endreport
				if (currentProgressReport.getDeductionCampaignStatus().equals(GJaxbDeductionCampaignStatusType.RUNNING)) {
					currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.ENDED);
				}
				campaignResultsQueue.add(new ProgressResult(currentProgressReport));
			} catch (Throwable e) { // if occurs error - error collaborative process / error actor / error objective
				e.printStackTrace();
				LOG.error(e.getMessage(), e);
				// The interrupt flag is set again on this pool thread before the crash is reported
				// through the results queue.
				Thread.currentThread().interrupt();
				GJaxbErrorReport errorT1Report = new GJaxbErrorReport(); 
				errorT1Report.setError(new GJaxbError());
				errorT1Report.getError().setErrorMessage(e.getMessage());
				errorT1Report.getError().setErrorStacktrace(ExceptionHelper.getStackTraceAsString(e));
				System.out.println("Send error report ....");
				campaignResultsQueue.add(new ErrorResult(errorT1Report));
				campaignEnded.set(true);
				GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
				crashReport.setError(errorT1Report.getError());
				crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				campaignResultsQueue.add(new ProgressResult(crashReport));
			}
		});

		// Task 2: plan creation thread
		executor.submit(() -> {
			try {
				System.out.println("----------- start findBestOrAllPlansWithFunctions");
				// Picks, per objective, the best function and, in ALL_SOLUTIONS mode, every valid
				// function.
				PlanResolverResult planResolver = findBestOrAllPlansWithFunctions(objectivesManager, solutionsByProblem, simplePotentialityManagement, errorReport, actorsSelectionMode, solutionMode);

				System.out.println("----------- end findBestOrAllPlansWithFunctions");

				// if occurs error - error collaborative process / error actor / error objective
				if (detectError(errorReport)) {
					campaignResultsQueue.add(new ErrorResult(errorReport));
					GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
					crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
					currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
					campaignResultsQueue.add(new ProgressResult(crashReport));
				} else {
					// Step 1 records that every function of the chosen plans has an actor.
					addStep(1, "At least one actor provides each functions", currentProgressReport.getGlobalProgression().getStep());
					campaignResultsQueue.add(new ProgressResult(currentProgressReport));
				}

				// The best plan is always queued first, so the solution task handles it before any
				// other combination.
				PlanWithFunctions bestPertinentPlan = new PlanWithFunctions(objectivesManager, planResolver.getOrderedBestPertinentMainFunctionPrioritizedByObjectives(), simplePotentialityManagement);
				plansQueue.add(bestPertinentPlan);
				GJaxbMessageType treePlans = new GJaxbMessageType();
				treePlans.setContent("Plans");
				numberOfPlansFoundWithoutResources.getSubMessage().add(treePlans);
				addPlansInObservation(treePlans, bestPertinentPlan);

				if (solutionMode.equals(GJaxbDeductionModeType.ALL_SOLUTIONS)) {
					LinkedBlockingQueue<List<PartialSolutionWithFunctions>> resultCombiQueue = new LinkedBlockingQueue<List<PartialSolutionWithFunctions>>();
					// The announced count is the product of the valid function counts per
					// objective; for example 2 and 3 valid functions give 6.
					numberOfPlansFoundWithoutResources.setContent("Number of plan without resources : " + countPlansWithoutResources(planResolver.getValidPertinentMainFunctionPrioritizedByObjectives()));
					ExecutorService executorPlans = Executors.newSingleThreadExecutor();
					// The combinations are produced on their own thread and read here as they
					// arrive, so plans reach the solution task while later combinations are still
					// being built.
					executorPlans.submit(() -> {
						new CartesianProduct().product(planResolver.getValidPertinentMainFunctionPrioritizedByObjectives(), null, resultCombiQueue);
					});
					// shutdown lets the running product finish and then frees its thread.
					executorPlans.shutdown();
					boolean ended = false;
					while (!ended) {
						List<PartialSolutionWithFunctions> newOrderedSolutionByPriority = resultCombiQueue.take();
						// A list whose hash code equals that of CartesianProduct.POISON_KILL is
						// taken as the end marker of the combinations.
						if (newOrderedSolutionByPriority.hashCode() != CartesianProduct.POISON_KILL.hashCode()) {
							// Combinations holding the same function objects, position by
							// position, as the best plan are skipped, because the best plan was
							// already queued above.
							if (!isEqualsPlan(planResolver.getOrderedBestPertinentMainFunctionPrioritizedByObjectives(), newOrderedSolutionByPriority)) {
								PlanWithFunctions newFeasiblePlan = new PlanWithFunctions(objectivesManager, newOrderedSolutionByPriority, simplePotentialityManagement);
								addPlansInObservation(treePlans, newFeasiblePlan);
								plansQueue.add(newFeasiblePlan);
							} else {
								LOG.warn("plan already found....");
							}
						} else {
							// Ends the solution task's loop once every combination has been
							// handled.
							plansQueue.add(PLAN_POISON_PILL);
							ended = true;
						}
					}
				} else {
					// FIRST_GOOD_SOLUTION mode deduces only the best plan.
					numberOfPlansFoundWithoutResources.setContent("Number of plan without resources : 1");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				LOG.error(e.getMessage(), e);
				GJaxbErrorReport errorT2Report = new GJaxbErrorReport(); 
				errorT2Report.setError(new GJaxbError());
				errorT2Report.getError().setErrorMessage(e.getMessage());
				errorT2Report.getError().setErrorStacktrace(ExceptionHelper.getStackTraceAsString(e));
				System.out.println("Send error report ....");
				campaignResultsQueue.add(new ErrorResult(errorT2Report));
				campaignEnded.set(true);
				GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
				crashReport.setError(errorT2Report.getError());
				crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				campaignResultsQueue.add(new ProgressResult(crashReport));
				Thread.currentThread().interrupt();
			} finally {
				// A pill is queued however this task ends, so the solution task's take returns
				// even after a failure or in FIRST_GOOD_SOLUTION mode.
				plansQueue.add(PLAN_POISON_PILL);
				System.out.println("----------- end findBestOrAllPlansWithFunctions: PLAN_POISON_PILL");
			}
		});

		// Task 3: solution creation thread
		executor.submit(() -> {
			try {
				// This "Plans" node collects, per plan, how many resource combinations it yields.
				GJaxbMessageType treePlans = new GJaxbMessageType();
				treePlans.setContent("Plans");
				numberOfPlansFoundWithResources.getSubMessage().add(treePlans);

				// The planner shares the error report, the graph-details message, the results
				// queue and the progress report with this method, so it can write into all of
				// them.
				AbstractPlanner plannerResolver = createPlannerResolver(usecaseManager, selectedPlanningSolver, terminationSpentLimit, numberOfResourceCombinations,
						solutionMode, actorsSelectionMode, errorReport, functionsGraphDetails, campaignResultsQueue, currentProgressReport);
				// Only the best solution of the first plan taken from the queue gets the "_FIRST"
				// suffix on its name, and that plan is the best pertinent one.
				boolean firstPlan = true;
				while (!stopTask3.get()) {
					System.out.println("Wait new plan....");
					PlanWithFunctions plan = plansQueue.take();
					System.out.println(plan.getName() + ": pertinence plan: " + plan.getPertinence());

					// The pill is matched by reference identity, not by equals.
					if (plan == PLAN_POISON_PILL) {
						stopTask3.set(true);
					} else {
						// create first solution
						System.out.println("----------- start createFirstValidOrAllSolutions");
						// solve yields the plan's best solution plus, per function, the valid
						// actor assignments used for combinations below.
						AbstractPlanner.PlanWithResourcesResolverResult resolverResultWithResources = plannerResolver.solve(plan);

						System.out.println("----------- end createFirstValidOrAllSolutions");
						// if occurs error - error collaborative process / error actor / error objective
						if (detectError(errorReport)) {
							campaignResultsQueue.add(new ErrorResult(errorReport));
							GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
							crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
							currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
							campaignResultsQueue.add(new ProgressResult(crashReport));
						} else { // update progression
							addStep(1, "At least one actor provides each functions for each plans", currentProgressReport.getGlobalProgression().getStep());
							campaignResultsQueue.add(new ProgressResult(currentProgressReport));
						}

						if (firstPlan) {
							resolverResultWithResources.getBestSolutionWithBestActors().setName(resolverResultWithResources.getBestSolutionWithBestActors().getName() + "_FIRST");
							firstPlan = false;
						}
						// The best solution is queued before the other combinations of the same
						// plan.
						solutionQueue.add(resolverResultWithResources.getBestSolutionWithBestActors());
						currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
						campaignResultsQueue.add(new ProgressResult(currentProgressReport));

						if (solutionMode.equals(GJaxbDeductionModeType.ALL_SOLUTIONS)) {
							LinkedBlockingQueue<List<PartialSolutionWithTasksAndAssignedActors>> resultCombiQueue = new LinkedBlockingQueue<List<PartialSolutionWithTasksAndAssignedActors>>();

							// count is the product of the assignment counts per function, and it
							// is added to the announced number that the progress task waits to see
							// in the database.
							int count = addPlansWithResourcesInObservation(treePlans, plan, resolverResultWithResources.validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors);
							System.out.println("--------------- count : " + count);
							System.out.println("--------------- solutionsFoundNumber : " + solutionsFoundNumber.get());
							solutionsFoundNumber.set(solutionsFoundNumber.get() + count);
							numberOfPlansFoundWithResources.setContent("Number of possible solutions: " + solutionsFoundNumber.get());
							System.out.println("******************* Number of possible solutions: " + solutionsFoundNumber.get());
							currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
							campaignResultsQueue.add(new ProgressResult(currentProgressReport));
							ExecutorService executorSolutions = Executors.newSingleThreadExecutor();
							// Assignment combinations are generated on a separate thread and
							// consumed here as they arrive, mirroring the plan task.
							executorSolutions.submit(() -> {
								new CartesianProduct().product(resolverResultWithResources.validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors, null, resultCombiQueue);
							});
							executorSolutions.shutdown();
							boolean ended = false;
							while (!ended) {
								List<PartialSolutionWithTasksAndAssignedActors> newOrderedSolutionByPriorityWithBestResources = resultCombiQueue.take();
								if (newOrderedSolutionByPriorityWithBestResources.hashCode() != CartesianProduct.POISON_KILL.hashCode()) {
									// A combination equal by identity to the best solution's
									// ordered assignments is skipped, since that solution was
									// already queued.
									if (!isEqualsPlanWithTasksAndAssignedActors(resolverResultWithResources.getBestSolutionWithBestActors().getOrderedSolutionForEachProblems(),
											newOrderedSolutionByPriorityWithBestResources)) {
										try {
											fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process process = plannerResolver.createProcess(plan.getObjectivesManager(),
													newOrderedSolutionByPriorityWithBestResources, collaborationName, knowledgeSpaceName);
											Solution solution = plannerResolver.createSolution(process, collaborationName, knowledgeSpaceName, getUsecaseManager());
											solution.setOrderedSolutionForEachProblems(newOrderedSolutionByPriorityWithBestResources);
											solution.setPlanWithFunctions(plan);
											// Each combination becomes a process and a solution
											// tied to this plan, and planify is run on it before
											// it is queued.
											solution.planify();
											solutionQueue.add(solution);
										} catch (Exception e) {
											LOG.error(e.getMessage(), e);
											// this solution is not built, so it never reaches the database count
											solutionsFoundNumber.decrementAndGet();
											currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
											campaignResultsQueue.add(new ProgressResult(currentProgressReport));
											e.printStackTrace();
										}
									} else {
										// A skipped duplicate does not change the announced count,
										// and the current count is simply reported again.
										LOG.warn("plan already found....");
										currentProgressReport.setNumberOfSolutionsToProcess(solutionsFoundNumber.get());
										campaignResultsQueue.add(new ProgressResult(currentProgressReport));
									}
								} else { // poison pill fin calculs solution
									ended = true;
								}
							}
						} else  if (solutionMode.equals(GJaxbDeductionModeType.FIRST_GOOD_SOLUTION)) {
							System.out.println("first solution !!!");
							stopTask3.set(true);
						} 


					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				LOG.error(e.getMessage(), e);
				GJaxbErrorReport errorT3Report = new GJaxbErrorReport(); 
				errorT3Report.setError(new GJaxbError());
				errorT3Report.getError().setErrorMessage(e.getMessage());
				errorT3Report.getError().setErrorStacktrace(ExceptionHelper.getStackTraceAsString(e));
				System.out.println("Send error report ....");
				campaignResultsQueue.add(new ErrorResult(errorT3Report));
				campaignEnded.set(true);
				GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
				crashReport.setError(errorT3Report.getError());
				crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				campaignResultsQueue.add(new ProgressResult(crashReport));
				Thread.currentThread().interrupt();
			} finally {
				try {
					// After the last solution the pill is queued and campaignEnded is set, which
					// lets the progress task finish once the database count catches up.
					solutionQueue.put(SOLUTION_POISON_PILL);
					campaignEnded.set(true);
					System.out.println("----------- end createFirstValidOrAllSolutions: SOLUTION_POISON_PILL");
				} catch (InterruptedException e) {
					// put() fails when the catch above has interrupted this thread; add() does not
					// wait, so the reporting thread still gets its pill.
					solutionQueue.add(SOLUTION_POISON_PILL);
					e.printStackTrace();
					LOG.error(e.getMessage(), e);
					GJaxbErrorReport errorT3Report = new GJaxbErrorReport(); 
					errorT3Report.setError(new GJaxbError());
					errorT3Report.getError().setErrorMessage(e.getMessage());
					errorT3Report.getError().setErrorStacktrace(ExceptionHelper.getStackTraceAsString(e));
					System.out.println("Send error report ....");
					campaignResultsQueue.add(new ErrorResult(errorT3Report));
					campaignEnded.set(true);
					GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
					crashReport.setError(errorT3Report.getError());
					crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
					currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
					campaignResultsQueue.add(new ProgressResult(crashReport));
					Thread.currentThread().interrupt();
				}
			}
		});

		// Task 4: solution reporting + improvment + notification thread
		executor.submit(() -> {
			try {
				while (!stopTask4.get()) {
					System.out.println("Wait new solution ....");
					// Blocks until the solution task queues a solution or the pill.
					Solution solution = solutionQueue.take();
					if (solution == SOLUTION_POISON_PILL) {
						campaignEnded.set(true);
						System.out.println("----------- end all solutions: SOLUTION_POISON_PILL");
						System.out.println("----------- send progressReport");
						// Step 2 closes the global progression once the pill arrives.
						addStep(2, "All solutions have been deduced", currentProgressReport.getGlobalProgression().getStep());
						campaignResultsQueue.add(new ProgressResult(currentProgressReport));
						stopTask4.set(true);
					} else {
						// Counts every solution taken from the queue, whether it ends as a
						// scenario or as an error report.
						solutionProcessedNumber.incrementAndGet();
						// if activateMoveImprover -> we apply the improver to the first process
						if (solution != null && activateMoveImprover) {
							// The move improver replaces the solution's first process with its
							// improved version, so the solution must hold at least one process and
							// the process order changes: the improved one is added after the
							// others.
							Map<String, Object> context = new HashMap<String, Object>();
							ProcessImproversManager pmm = new ProcessImproversManager(context, this.getCoreClient(), this.getModelClient(), this.getProcessEffectiveMetaModelManager());
							fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process firstProcess = solution.getProcesses().get(0);
							solution.removeProcess(firstProcess);
							// apply move improver
							fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process improvedFirstProcess = pmm.improveOnlyWithSelectImprovers(firstProcess,
									Arrays.asList("move nodes improver"), project, getUsecaseManager().getCollaborationName(), getUsecaseManager().getKnowledgeSpaceName(), usecaseManager);
							solution.addProcess(improvedFirstProcess);
						}

						// if occurs error - error collaborative process / error actor / error objective
						if (detectError(errorReport)) {
							// While the shared error report holds any error, each later solution
							// is sent as an error report built from it instead of a scenario.
							GJaxbErrorReport newErrorReport = createErrorReport(campaign, solution, solutionsByProblem, errorReport, actorsSelectionMode);
							System.out.println("----------- send ErrorResult");
							campaignResultsQueue.add(new ErrorResult(newErrorReport));
						} else {
							// Send each solution
							GJaxbDeductionReport newDeductionReport = createDeductionReport(campaign, solution, solutionsByProblem, errorReport, actorsSelectionMode);
							// In FIRST_GOOD_SOLUTION mode the solution model is published
							// synchronously to the current knowledge space, with notifications
							// off, before its scenario is queued.
							if (solutionMode.equals(GJaxbDeductionModeType.FIRST_GOOD_SOLUTION)) {
								GJaxbGenericModel solutionModel = newDeductionReport.getGenericModel();
								GJaxbPublishSyncModel req = new GJaxbPublishSyncModel();
								req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
								req.getSelectedKnowledgeSpace().setCollaborationName(getUsecaseManager().getCollaborationName());
								req.getSelectedKnowledgeSpace().setKnowledgeName(getUsecaseManager().getKnowledgeSpaceName());
								req.setPublishOptions(new GJaxbPublishOptions());
								req.getPublishOptions().setNotification(new GJaxbNotification());
								req.getPublishOptions().getNotification().setActivateNotification(false);
								req.setGenericModel(solutionModel);
								usecaseManager.getModelsClient().publishSyncModel(req);
								System.out.println("model published !!!");
							}
							System.out.println("----------- send ScenarioResult");
							campaignResultsQueue.add(new ScenarioResult(solution, newDeductionReport));
						}
					}
				}  
			} catch (Throwable e) {
				e.printStackTrace();
				LOG.error(e.getMessage(), e);
				GJaxbErrorReport errorT4Report = new GJaxbErrorReport(); 
				errorT4Report.setError(new GJaxbError());
				errorT4Report.getError().setErrorMessage(e.getMessage());
				errorT4Report.getError().setErrorStacktrace(ExceptionHelper.getStackTraceAsString(e));
				System.out.println("Send error report ....");
				campaignResultsQueue.add(new ErrorResult(errorT4Report));
				campaignEnded.set(true);
				GJaxbProgressionReport crashReport = new GJaxbProgressionReport();
				crashReport.setError(errorT4Report.getError());
				crashReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				currentProgressReport.setDeductionCampaignStatus(GJaxbDeductionCampaignStatusType.CRASHED);
				campaignResultsQueue.add(new ProgressResult(crashReport));
				Thread.currentThread().interrupt();
			} finally {
				// This task ends last in normal runs because it stops only after the solution
				// pill; shutdown lets the other running tasks finish and refuses new ones.
				executor.shutdown(); // shut down the executor service when all tasks are completed
			}
		});
	}

	/**
	 * Adds a node for the plan with a formula of assignment counts per function and returns their
	 * product, which becomes the number of solutions this plan adds.
	 */
	private int addPlansWithResourcesInObservation(GJaxbMessageType treePlans, PlanWithFunctions plan,
			List<List<PartialSolutionWithTasksAndAssignedActors>> validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors) {
		GJaxbMessageType plansDetails = new GJaxbMessageType();
		treePlans.getSubMessage().add(plansDetails);
		plansDetails.setContent(plan.getName());
		GJaxbMessageType functionsInPlan = new GJaxbMessageType();
		plansDetails.getSubMessage().add(functionsInPlan);
		String content = "";
		int index = 0;
		int count = 1;
		for (PartialReduceSolutionWithFunctions prf : plan.getOrderedAndReducedSolutionForEachProblems()) {
			// Entry i of the assignment list belongs to the i-th reduced solution of the plan, so
			// the list must have at least as many entries as the plan has reduced solutions.
			content += validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors.get(index).size() + " (" + prf.getMainFunction().getName() + ") x ";
			count *= validPertinentMainFunctionPrioritizedByObjectivesWithBestAssignedActors.get(index).size();
			index++;
		}
		// The trailing separator " x " is cut. Example: "2 (f1) x 3 (f2) x " becomes
		// "2 (f1) x 3 (f2) = 6". The plan must hold at least one reduced solution, or substring
		// gets a negative end.
		content = content.substring(0, content.length() - " x ".length());
		content += " = " + count;
		functionsInPlan.setContent(content);
		return count;
	}

	/**
	 * Adds a node for the plan whose content joins its main function names, for example "f1 + f2 +
	 * " trimmed to "f1 + f2"; the plan needs at least one reduced solution or substring gets a
	 * negative end.
	 */
	private synchronized void addPlansInObservation(GJaxbMessageType treePlans, PlanWithFunctions plan) {
		GJaxbMessageType plansDetails = new GJaxbMessageType();
		treePlans.getSubMessage().add(plansDetails);
		plansDetails.setContent(plan.getName());
		GJaxbMessageType functionsInPlan = new GJaxbMessageType();
		plansDetails.getSubMessage().add(functionsInPlan);
		String content = "";
		for (PartialReduceSolutionWithFunctions prf : plan.getOrderedAndReducedSolutionForEachProblems()) {
			content += prf.getMainFunction().getName() + " + ";
		}
		content = content.substring(0, content.length() - " + ".length());
		functionsInPlan.setContent(content);
	}

	/**
	 * Builds the "Objectives Manager Details" tree: one node per priority in key order, one per
	 * objective, then one per pertinence from highest to lowest.
	 */
	private void translateMapSolutionsByProblemIntoObservation(GJaxbCampaign campaign,
			TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem) throws Exception {
		GJaxbMessageType objDetails = new GJaxbMessageType();
		objDetails.setContent("Objectives Manager Details");
		for (Map.Entry<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> entry1 : solutionsByProblem.entrySet()) {
			GJaxbMessageType prio = new GJaxbMessageType();
			objDetails.getSubMessage().add(prio);
			prio.setContent("Priority " + entry1.getKey().getValue());
			for (Map.Entry<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>> entry2 : entry1.getValue().entrySet()) {
				GJaxbMessageType obj = new GJaxbMessageType();
				prio.getSubMessage().add(obj);
				obj.setContent("Objective: " + entry2.getKey().getObjective().getName());
				for (Map.Entry<Pertinence, List<PartialSolutionWithFunctions>> entry3 : entry2.getValue().descendingMap().entrySet()) {
					GJaxbMessageType pert = new GJaxbMessageType();
					obj.getSubMessage().add(pert);
					// A pertinence with several functions lists them as children; a single
					// function is folded into the pertinence line, as in "Pertinence: 3 - f1".
					if (entry3.getValue().size() > 1) {
						pert.setContent("Pertinence: " + entry3.getKey().getValue());
						for (PartialSolutionWithFunctions sol : entry3.getValue()) {
							GJaxbMessageType fnct = new GJaxbMessageType();
							pert.getSubMessage().add(fnct);
							fnct.setContent(sol.getMainFunction().getName());
						}
					} else {
						// This branch reads element 0, so every pertinence list must hold at least
						// one function.
						pert.setContent("Pertinence: " + entry3.getKey().getValue() + " - " + entry3.getValue().get(0).getMainFunction().getName());
					}
				}
			}
		}
		campaign.getObservation().getSubMessage().add(objDetails);
	}

	/**
	 * Returns the product of the valid function counts per objective, 1 for no objectives, and
	 * prints the per-objective counts; an empty inner list throws at get(0) before any
	 * multiplication.
	 */
	private int countPlansWithoutResources(List<List<PartialSolutionWithFunctions>> validPertinentMainFunctionPrioritizedByObjectives) throws Exception {
		int count = 1;
		String msg = "Calcul of possible solutions without resources: \n";
		for (List<PartialSolutionWithFunctions> possibleSolutionsByObj : validPertinentMainFunctionPrioritizedByObjectives) {
			msg += "Number of possible solutions without resources for objective: " + possibleSolutionsByObj.get(0).getPlansEdge().getObjective() + ": " + possibleSolutionsByObj.size() + "\n";
			count = count * possibleSolutionsByObj.size();
		}
		System.out.println(msg);
		return count;
	}

	/**
	 * Two plans are equal only when they have the same size and hold the very same objects at each
	 * position; two empty lists count as equal.
	 */
	private boolean isEqualsPlan(List<PartialSolutionWithFunctions> orderedBestPertinentMainFunctionPrioritizedByObjectives,
			List<PartialSolutionWithFunctions> newOrderedSolutionByPriority) {
		if (orderedBestPertinentMainFunctionPrioritizedByObjectives.size() != newOrderedSolutionByPriority.size()) {
			return false;
		}
		int size = orderedBestPertinentMainFunctionPrioritizedByObjectives.size();
		for (int i = 0; i < size; i++) {
			if (orderedBestPertinentMainFunctionPrioritizedByObjectives.get(i) != newOrderedSolutionByPriority.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same identity check as isEqualsPlan, applied to actor-assigned partial solutions.
	 */
	private boolean isEqualsPlanWithTasksAndAssignedActors(List<PartialSolutionWithTasksAndAssignedActors> orderedBestPertinentMainFunctionPrioritizedByObjectives,
			List<PartialSolutionWithTasksAndAssignedActors> newOrderedSolutionByPriority) {
		if (orderedBestPertinentMainFunctionPrioritizedByObjectives.size() != newOrderedSolutionByPriority.size()) {
			return false;
		}
		int size = orderedBestPertinentMainFunctionPrioritizedByObjectives.size();
		for (int i = 0; i < size; i++) {
			if (orderedBestPertinentMainFunctionPrioritizedByObjectives.get(i) != newOrderedSolutionByPriority.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Any non-blank error message or any listed function without actor or objective without
	 * function counts as an error.
	 */
	private boolean detectError(GJaxbErrorReport errorReport) {
		if (errorReport.getError().getErrorMessage().isBlank() && errorReport.getRepair().getNoneActorForFunction().getFunction().isEmpty() &&
				errorReport.getRepair().getNoneFunctionForObjective().getObjective().isEmpty()) {
			return false;
		}
		return true;
	}

	private PlanResolverResult findBestOrAllPlansWithFunctions(ObjectivesManager objectivesManager,
			TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem,
			GJaxbSimplePotentialitiesManagement simplePotentialitiesManagement, GJaxbErrorReport errorReport,
			ACTORS_SELECTION_MODE actorsSelectionMode, GJaxbDeductionModeType solutionMode) throws Exception {
		// One inner list per objective, added before it is filled, so an objective with no
		// eligible function keeps an empty list here; the best list gets no entry for it, so the
		// two lists can differ in length and alignment.
		List<List<PartialSolutionWithFunctions>> validPertinentMainFunctionPrioritizedByObjectives = new ArrayList<List<PartialSolutionWithFunctions>>();
		List<PartialSolutionWithFunctions> orderedBestPertinentMainFunctionPrioritizedByObjectives = new ArrayList<PartialSolutionWithFunctions>();
		// For each objective of each priority
		/* Construction of the tuple t1 = (O1, O2) */
		for (Map.Entry<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByPriority : solutionsByProblem.entrySet()) {
			Priority priority = solutionsByPriority.getKey();
			Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>> solutionsByPertinence = solutionsByPriority.getValue();
			objectivesLoop:
			for (Map.Entry<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>> solutionsByPb : solutionsByPertinence.entrySet()) {
				List<PartialSolutionWithFunctions> validSolutionsByProblem = new ArrayList<PartialSolutionWithFunctions>();
				validPertinentMainFunctionPrioritizedByObjectives.add(validSolutionsByProblem);
				Plans plansEdge = solutionsByPb.getKey();
				TreeMap<Pertinence, List<PartialSolutionWithFunctions>> solutionsByPerts = solutionsByPb.getValue();
				boolean foundBestPertinentFunctionForObjective = false;
				// For each pertinence in descending order
				for (Map.Entry<Pertinence, List<PartialSolutionWithFunctions>> solutionsByPert : solutionsByPerts.descendingMap().entrySet()) {
					Pertinence pertinence = solutionsByPert.getKey();
					List<PartialSolutionWithFunctions> partialSolutions = solutionsByPert.getValue();
					for (PartialSolutionWithFunctions partialSolution : partialSolutions) {
						// if each function of a partial solution has at least one actor
						if (PartialSolutionWithFunctions.allFunctionsInSolutionAtLeastOneActor(partialSolution.getMainFunction(), plansEdge.getObjective(), errorReport, 
								actorsSelectionMode, new ArrayList<>())) {
							// if we have not already found the best pertinent function for this objective
							if (!foundBestPertinentFunctionForObjective) {
								foundBestPertinentFunctionForObjective = true;
								// Pertinence and priority are stamped only on the function chosen
								// as best.
								partialSolution.setPertinence(pertinence);
								partialSolution.setPriority(priority);
								orderedBestPertinentMainFunctionPrioritizedByObjectives.add(partialSolution);
								// in first good solution mode, go to the next objective
								if (solutionMode.equals(GJaxbDeductionModeType.FIRST_GOOD_SOLUTION)) continue objectivesLoop;
							}
							validSolutionsByProblem.add(partialSolution);
						}
					}
				}
			}
		}

		return new PlanResolverResult(validPertinentMainFunctionPrioritizedByObjectives, orderedBestPertinentMainFunctionPrioritizedByObjectives);
	}

	/**
	 * Builds the planner that turns a plan into solutions; the termination limit is received here
	 * but not handed to it.
	 */
	private AbstractPlanner createPlannerResolver(UsecaseModelManager usecaseManager, AbstractPlanner.PlanningType selectedPlanningSolver,
			Integer terminationSpentLimit, Integer numberOfResourceCombinations, GJaxbDeductionModeType solutionMode,
			ACTORS_SELECTION_MODE actorsSelectionMode, GJaxbErrorReport errorReport, GJaxbMessageType functionsGraphDetails,
			BlockingQueue<CampaignResult> campaignResultsQueue, GJaxbProgressionReport currentProgressReport) throws Exception {
		RioDefaultPlanner planner = null;
		// The Default solver, also used when none is named, builds a planner. Any other value
		// makes this method return null.
		if (selectedPlanningSolver == null || selectedPlanningSolver == AbstractPlanner.PlanningType.Default) {
			planner = new RioDefaultPlanner(usecaseManager, solutionMode, actorsSelectionMode, numberOfResourceCombinations, errorReport, functionsGraphDetails, campaignResultsQueue, currentProgressReport);
		} 
		return planner;
	}

	@Override
	public String getDescription() {
		// Text shown to users to describe the strategy.
		return "This strategy creates, from the objectives manager of undated objectives, one or more collaborative processes.\n" + 
				"From the undated objectives, we select the best functions (those which have the highest level of relevance)\n" + 
				"having at least one actor (taking into account the required pre/post/support). If there are several actors for the same function,\n" + 
				"we only keep those who have the maximum expertise.\n" + 
				"Once we have the list of objectives with the most relevant functions to solve it and the best experts, we deduce the collaborative process(es).\n";
	}

	@Override
	public String getFavoriteDomains() {
		// Domain name this strategy is offered for.
		return "collaborative";
	}

	public String getJavascriptFunction() {
		// Name of the client-side function that opens this strategy's dialog.
		return "createSimpleSatisfactionStrategyDialog";
	}

	/**
	 * Options for that dialog: show the inputs and the report, and do not deploy.
	 */
	public JSONObject getJavascriptFunctionParameters() {
		JSONObject params = new JSONObject();
		params.put("showInputs", true);
		params.put("showReport", true);
		params.put("deploy", false);
		return params;
	}

	/**
	 * Result of findBestOrAllPlansWithFunctions: per objective the valid functions in descending
	 * pertinence, and the best function per objective that has one.
	 */
	public class PlanResolverResult {

		/**
		 * The initial empty lists are replaced by the constructor, which stores the given lists
		 * without copying them.
		 */
		List<List<PartialSolutionWithFunctions>> validPertinentMainFunctionPrioritizedByObjectives = new ArrayList<List<PartialSolutionWithFunctions>>();
		List<PartialSolutionWithFunctions> orderedBestPertinentMainFunctionPrioritizedByObjectives = new ArrayList<PartialSolutionWithFunctions>();

		public PlanResolverResult(List<List<PartialSolutionWithFunctions>> validPertinentMainFunctionPrioritizedByObjectives,
				List<PartialSolutionWithFunctions> orderedBestPertinentMainFunctionPrioritizedByObjectives) {
			super();
			this.validPertinentMainFunctionPrioritizedByObjectives = validPertinentMainFunctionPrioritizedByObjectives;
			this.orderedBestPertinentMainFunctionPrioritizedByObjectives = orderedBestPertinentMainFunctionPrioritizedByObjectives;
		}

		public List<List<PartialSolutionWithFunctions>> getValidPertinentMainFunctionPrioritizedByObjectives() {
			return validPertinentMainFunctionPrioritizedByObjectives;
		}

		public List<PartialSolutionWithFunctions> getOrderedBestPertinentMainFunctionPrioritizedByObjectives() {
			return orderedBestPertinentMainFunctionPrioritizedByObjectives;
		}

	}

}
