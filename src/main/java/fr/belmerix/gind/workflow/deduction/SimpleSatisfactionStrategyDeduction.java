/*
 * Deduces a process by simple satisfaction. doDeduceProcess reads the solver choice, a termination
 * limit and potentialities management out of the JSON held in the satisfactionProperties input.
 * deduce then turns the prioritized objectives into problems and gathers solutions for each
 * problem, grouped by pertinence. findBestPossibleResponse keeps one feasible solution per problem
 * to build a Plan, and createProcess hands that Plan to the default or Choco planner. The
 * resulting process graph goes into a report, which is published into a default campaign for the
 * knowledge space after that campaign is marked ended.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbPotentialitiesManagement;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbSimplePotentialitiesManagement;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbStatusType;
import fr.belmerix.gind.commons.utils.xml.XMLGregorianCalendarHelper;
import fr.belmerix.gind.marshaller.JSONJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Pertinence;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Plan;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Priority;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Problem;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Solution;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.Objective;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco.RioChocoPlanner;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReport;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSatisfactionStrategyDeduction extends AbstractDeductionStrategy {

	private static Logger LOG = LoggerFactory.getLogger(SimpleSatisfactionStrategyDeduction.class.getName());

	/**
	 * Static, so every instance of this strategy shares the same map; it is a plain HashMap with
	 * no synchronization.
	 */
	protected static Map<String, GJaxbNode> CACHED_ORGANIZATIONS = new HashMap<String, GJaxbNode>();

	public SimpleSatisfactionStrategyDeduction() throws Exception {
		System.out.println("-------- SimpleSatisfactionStrategyDeduction");

	}

	@Override
	public String getName() {
		return "Simple Satisfaction Strategy Process Deduction";
	}

	@Override
	protected GJaxbDeductionReports doDeduceProcess(String currentCollaborationName, String currentKnowledgeSpaceName,
			List<GJaxbProperty> data, GJaxbNode project) throws Exception {
		// Each setting is read separately from data; a missing setting comes back as null and is
		// passed on to deduce as null.
		GJaxbDeductionReports reports = null;
		try {
			// 1 : GET INPUTS INFORMATION FROM WORKFLOW
			// GET ALL OBJECTIVES TO TREAT ORDER BY THEIR PRIORITY
			Map<Priority, List<Objective>> predefinedObjectivesToTreatInOrder = getPredefinedObjectivesListToTreatInOrderFromInput(data);

			// GET SELECTED SOLVER FOR PLANNING PROCESS
			AbstractPlanner.PlanningType selectedPlanningSolver = getSelectedPlanningSolver(data);

			// GET TERMINATION SPENT LIMIT FOR PLANNING PROCESS
			Integer terminationSpentLimit = getTerminationSpentLimitFromInput(data);

			// GET POTENTIALITIES MANAGEMENT FOR PLANNING PROCESS
			GJaxbPotentialitiesManagement potentialitiesManagement = getPotentialitiesManagement(data);

			reports = deduce(predefinedObjectivesToTreatInOrder, selectedPlanningSolver, potentialitiesManagement,
					terminationSpentLimit);
			return reports;
		} catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown, so the caller still
			// receives the failure.
			e.printStackTrace();
			throw e;
		}
	}

	private GJaxbPotentialitiesManagement getPotentialitiesManagement(List<GJaxbProperty> data) throws Exception {
		GJaxbPotentialitiesManagement potentialitiesManagement = null;
		// The settings live as a JSON array of properties inside the satisfactionProperties value;
		// a null or blank value leaves the result null.
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("potentialitiesManagement", props) != null) {
				// The raw value is wrapped under a potentialitiesManagement key so the
				// unmarshaller gets the root name it maps: a value {...} becomes {
				// "potentialitiesManagement": {...} }.
				potentialitiesManagement = (GJaxbPotentialitiesManagement) JSONJAXBContext.getInstance().unmarshall(
						"{ \"potentialitiesManagement\": " + GenericModelHelper.findProperty("potentialitiesManagement", props).getValue() + " }",
						GJaxbPotentialitiesManagement.class);
			}
		}

		return potentialitiesManagement;
	}

	private Integer getTerminationSpentLimitFromInput(List<GJaxbProperty> data) {
		Integer terminationSpentLimit = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("terminationSpentLimit", props) != null) {
				// The value must be an integer string, for example "30" gives 30; anything else
				// makes parseInt throw NumberFormatException.
				terminationSpentLimit = Integer.parseInt(GenericModelHelper.findProperty("terminationSpentLimit", props).getValue());
			}
		}
		return terminationSpentLimit;
	}

	private AbstractPlanner.PlanningType getSelectedPlanningSolver(List<GJaxbProperty> data) {
		AbstractPlanner.PlanningType selectedPlanningSolver = null;
		String satisfactionProperties = GenericModelHelper.findProperty("satisfactionProperties", data).getValue();
		if (satisfactionProperties != null && !satisfactionProperties.isBlank()) {
			List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(satisfactionProperties));
			if (GenericModelHelper.findProperty("selectedPlanningSolver", props) != null)
				selectedPlanningSolver = AbstractPlanner.PlanningType.valueOf(GenericModelHelper.findProperty("selectedPlanningSolver", props).getValue().trim());
		}
		return selectedPlanningSolver;
	}

	/**
	 * The collaboration and knowledge space names come from the use-case manager, not from the
	 * caller, so this method can also be called directly with inputs that were prepared elsewhere.
	 */
	public GJaxbDeductionReports deduce(Map<Priority, List<Objective>> predefinedObjectivesToTreatInOrder, AbstractPlanner.PlanningType selectedPlanningSolver,
			GJaxbPotentialitiesManagement potentialitiesManagement, Integer terminationSpentLimit) throws Exception {

		// 1.1 : CREATE PROBLEMS BY PRIORITIES FROM OBJECTIVES

		TreeMap<Priority, List<Problem>> problemByPiority = createProblemByPriority(getUsecaseManager().getCollaborationName(),
				getUsecaseManager().getKnowledgeSpaceName(), predefinedObjectivesToTreatInOrder, this.getCoreClient());

		// 2 : EXECUTE SIMPLE SATISFACTION

		// 2.1 : DETERMINE ALL POSSIBLE SOLUTIONS AND THEIR PERTINENCE (for every potentials)
		TreeMap<Priority, Map<Problem, TreeMap<Pertinence, List<Solution>>>> solutionsByProblem = findAllPossibleSolutionsByProblem(
				getUsecaseManager().getCollaborationName(), getUsecaseManager().getKnowledgeSpaceName(), problemByPiority, this.getCoreClient());

		// 3 : EXECUTE PLAN
		// LAUNCH PLANNER
		GJaxbSimplePotentialitiesManagement simplePotentialityManagement = (potentialitiesManagement != null
				? potentialitiesManagement.getSimplePotentialitiesManagement()
				: null);
		// simplePotentialityManagement is null whenever no potentialities management was supplied,
		// and the Plan receives it as null.
		GJaxbDeductionReports reports = deduceProcess(getUsecaseManager().getCollaborationName(), getUsecaseManager().getKnowledgeSpaceName(),
				solutionsByProblem, selectedPlanningSolver, terminationSpentLimit, simplePotentialityManagement);

		return reports;

	}

	private GJaxbDeductionReports deduceProcess(String collaborationName, String knowledgeSpaceName,
			TreeMap<Priority, Map<Problem, TreeMap<Pertinence, List<Solution>>>> solutionsByProblem, AbstractPlanner.PlanningType selectedPlanningSolver,
			Integer terminationSpentLimit, GJaxbSimplePotentialitiesManagement simplePotentialitiesManagement) throws Exception {
		GJaxbDeductionReports reports = new GJaxbDeductionReports();

		// 3.1 : CHOOSE PLANNER
		Plan bestPlan = findBestPossibleResponse(solutionsByProblem, simplePotentialitiesManagement);
		// processGraph stays null when the solver type is null or is neither Default nor Choco;
		// the report is still created and published with it.
		GJaxbGenericModel processGraph = createProcess(bestPlan, selectedPlanningSolver, terminationSpentLimit);

		GJaxbDeductionReport newReport = createReport(processGraph, bestPlan, solutionsByProblem);
		reports.getDeductionReport().add(newReport);

		// For a knowledge space named ks1 the campaign is defaultCampaign_ks1, so every run in
		// that space reuses the same campaign.
		String defaultCampaignName = "defaultCampaign_" + knowledgeSpaceName;
		GJaxbCampaign campaign = createCampaignIfNotExist(this.getCampaignClient(), defaultCampaignName, usecaseManager.getProject(), 0L,
				collaborationName, knowledgeSpaceName);

		// The campaign is set to ENDED, stamped with the current time and has its scenario count
		// raised by one before the report is published, so the published campaign already counts
		// this report.
		if (campaign != null) {
			campaign.setStatus(GJaxbStatusType.ENDED);
			campaign.setEndedAt(XMLGregorianCalendarHelper.getInstance().getNewCalendar());
			campaign.setNumberOfScenario(campaign.getNumberOfScenario() + 1);

			publishReportInCampaign(collaborationName, knowledgeSpaceName, newReport, campaign);
		}

		return reports;
	}

	private Plan findBestPossibleResponse(TreeMap<Priority, Map<Problem, TreeMap<Pertinence, List<Solution>>>> solutionsByProblem,
			GJaxbSimplePotentialitiesManagement simplePotentialitiesManagement) throws Exception {

		List<Solution> orderedSolutionByPriority = new ArrayList<>();
		// The outer map is a TreeMap, so priorities are visited in ascending order of Priority's
		// ordering, and the solution list follows that order.
		for (Map.Entry<Priority, Map<Problem, TreeMap<Pertinence, List<Solution>>>> solutionsByPriority : solutionsByProblem.entrySet()) {
			Priority priority = solutionsByPriority.getKey();
			Map<Problem, TreeMap<Pertinence, List<Solution>>> solutionsByPertinence = solutionsByPriority.getValue();
			// keep only the first feasible solution (highest pertinence first) for each problem
			l1: for (Map.Entry<Problem, TreeMap<Pertinence, List<Solution>>> solutionsByPb : solutionsByPertinence.entrySet()) {
				Problem problem = solutionsByPb.getKey();
				TreeMap<Pertinence, List<Solution>> solutionsByPerts = solutionsByPb.getValue();
				// The descending view visits the highest pertinence first, so a feasible solution
				// at a higher pertinence always wins over any at a lower one.
				for (Map.Entry<Pertinence, List<Solution>> solutionsByPert : solutionsByPerts.descendingMap().entrySet()) {
					Pertinence pertinence = solutionsByPert.getKey();
					List<Solution> solutions = solutionsByPert.getValue();
					for (Solution solution : solutions) {
						// A solution counts as feasible when every function under its main
						// function has at least one actor for the problem's objective. If every
						// solution at the highest pertinence fails this check but one at the next
						// pertinence passes, that lower one is kept.
						if (Solution.allFunctionsInSolutionAtLeastOneActor(solution.getMainFunction(), problem.getObjective())) {
							orderedSolutionByPriority.add(solution);
							// Jumps to the next problem once one solution is kept, so each problem
							// contributes at most one solution. A problem with no feasible
							// solution contributes none.
							continue l1;
						}
					}
				}
			}
		}

		// The Plan is built even when the list is empty, for example when no problem had a
		// feasible solution.
		Plan bestFeasiblePlan = new Plan(orderedSolutionByPriority, simplePotentialitiesManagement);
		return bestFeasiblePlan;
	}

	private GJaxbGenericModel createProcess(Plan plan, AbstractPlanner.PlanningType selectedPlanningSolver, Integer terminationSpentLimit) throws Exception {
		GJaxbGenericModel processGraph = null;
		// Only Default and Choco are handled here, each through a freshly built planner over the
		// same Plan.
		if (selectedPlanningSolver == AbstractPlanner.PlanningType.Default) {
			RioDefaultPlanner planner = new RioDefaultPlanner(plan);
			processGraph = planner.solve();
		} else if (selectedPlanningSolver == AbstractPlanner.PlanningType.Choco) {
			RioChocoPlanner planner = new RioChocoPlanner(plan);
			processGraph = planner.solve();
		}
		return processGraph;
	}

	@Override
	public String getDescription() {
		return "This strategy has been implemented for NRBC usecases but it could be used for any usecases. It is the first strategy implemented.";
	}

	@Override
	public String getFavoriteDomains() {
		return "collaborative";
	}

	@Override
	public String getJavascriptFunction() {
		// The client side uses this function name to open the strategy's dialog.
		return "createSimpleSatisfactionStrategyDialog";
	}

	@Override
	public JSONObject getJavascriptFunctionParameters() {
		JSONObject params = new JSONObject();
		// These flags configure that dialog: inputs and report are shown and deployment is turned
		// off.
		params.put("showInputs", true);
		params.put("showReport", true);
		params.put("deploy", false);
		return params;
	}

}
