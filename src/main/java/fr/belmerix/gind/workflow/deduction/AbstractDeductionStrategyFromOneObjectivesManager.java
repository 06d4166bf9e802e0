/*
 * Base for deduction strategies that work from one objectives manager. init must run first: it
 * stores the clients that deduceProcess later uses to build a UsecaseModelManager. That manager's
 * first objectives manager, possibly null, is handed to the subclass's
 * doDeduceProcessFromOneObjectivesManager. The protected helpers then support a subclass.
 * findAllPossibleSolutionsByProblem groups candidate partial solutions and fills the error report
 * it is given, addStep maintains progression steps, and the two report builders turn a solution
 * into a deduction report or an error report.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.campaign.manager.CampaignManager;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.models_gov.ModelsGov;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.process.EffectiveMetaModelManager;
import fr.belmerix.gind.workflow.deduction.campaign.CampaignResult;
import fr.belmerix.gind.workflow.deduction.domain.UsecaseModelManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Pertinence;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PlanWithFunctions;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Priority;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges.Plans;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.ObjectivesManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Solution;
import fr.belmerix.gind.workflow.report.GJaxbDeductionModeType;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReport;
import fr.belmerix.gind.workflow.report.GJaxbErrorReport;
import fr.belmerix.gind.workflow.report.GJaxbMessageType;
import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;

/**
 * A deduction strategy that works on the first objectives manager of a knowledge space.
 */
public abstract class AbstractDeductionStrategyFromOneObjectivesManager {

	/**
	 * Ends the plans queue; compared by identity.
	 */
	public static final PlanWithFunctions PLAN_POISON_PILL = new PlanWithFunctions(null, new ArrayList<PartialSolutionWithFunctions>(), null);

	/**
	 * Ends the solutions queue; compared by identity.
	 */
	public static final Solution SOLUTION_POISON_PILL = new Solution("SOLUTION_POISON_PILL");

	/**
	 * Replaced on each deduceProcess call and null before the first; getUsecaseManager returns it.
	 */
	protected UsecaseModelManager usecaseManager = null;

	private CoreGov coreClient;
	private ModelsGov modelClient;
	private CampaignManager campaignClient;
	private EffectiveMetaModelManager processEffectiveMetaModelManager;

	public void init(CoreGov coreClient, ModelsGov modelClient, CampaignManager campaignClient, EffectiveMetaModelManager processEffectiveMetaModelManager) {
		this.coreClient = coreClient;
		this.modelClient = modelClient;
		this.campaignClient = campaignClient;
		this.processEffectiveMetaModelManager = processEffectiveMetaModelManager;
	}

	public abstract String getName();

	public abstract String getDescription();

	public abstract String getFavoriteDomains();

	/**
	 * Called by deduceProcess with its arguments unchanged, plus the model's first objectives
	 * manager, which is null when the model has none.
	 */
	public abstract void doDeduceProcessFromOneObjectivesManager(GJaxbCampaign campaign, GJaxbDeductionModeType deductionMode,
			String currentCollaborationName, String currentKnowledgeSpaceName, ObjectivesManager objectivesManager,
			List<GJaxbProperty> data, GJaxbNode project, BlockingQueue<CampaignResult> campaignResultsQueue) throws Exception;

	/**
	 * The host's call: reads the usecase model of the knowledge space and deduces from its
	 * objectives manager. Results are streamed into the queue.
	 */
	public void deduceProcess(GJaxbCampaign campaign, GJaxbDeductionModeType deductionMode, String currentCollaborationName,
			String currentKnowledgeSpaceName, List<GJaxbProperty> data, GJaxbNode project, BlockingQueue<CampaignResult> campaignResultsQueue) throws Exception {
		// The UsecaseModelManager constructor fetches the model through coreClient at once, so
		// init must already have run or this call fails on a null client.
		usecaseManager = new UsecaseModelManager(currentCollaborationName, currentKnowledgeSpaceName, project, coreClient, modelClient);
		doDeduceProcessFromOneObjectivesManager(campaign, deductionMode, currentCollaborationName, currentKnowledgeSpaceName,
				usecaseManager.getObjectivesManager(), data, project, campaignResultsQueue);
	}

	/**
	 * By priority (ascending), then objective (model order), then pertinence: one partial
	 * solution per satisfying function. An objective with no function goes into the repair; no
	 * objectives manager, or one that plans no objective, adds a report message.
	 */
	protected TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> findAllPossibleSolutionsByProblem(String collaborationName,
			String knowledgeSpaceName, ObjectivesManager objectivesManager, GJaxbDeductionModeType solutionMode, CoreGov coreClient,
			GJaxbErrorReport errorReport) {
		// TreeMap keys without a comparator must be Comparable, so Priority and Pertinence order
		// the outer and inner maps, and keys that compare equal share one entry.
		TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem = new TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>>();
		// Both cases return the empty map rather than null, after one message is added to the
		// report.
		if (objectivesManager == null || objectivesManager.getPlans().isEmpty()) {
			GJaxbMessageType message = new GJaxbMessageType();
			message.setContent(objectivesManager == null ? "No objectives manager in " + collaborationName + "/" + knowledgeSpaceName
					: "The objectives manager " + objectivesManager.getName() + " plans no objective");
			errorReport.getReportMessage().add(message);
			return solutionsByProblem;
		}
		for (Plans plans : objectivesManager.getPlans()) {
			TreeMap<Pertinence, List<PartialSolutionWithFunctions>> solutionsByPertinence = new TreeMap<Pertinence, List<PartialSolutionWithFunctions>>();
			// Plans edges of one priority share a LinkedHashMap kept in the manager's plan order.
			// An entry is registered before its functions are collected, so an objective without
			// functions still appears, with an empty inner map.
			solutionsByProblem.computeIfAbsent(plans.getPriority(), priority -> new LinkedHashMap<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>())
					.put(plans, solutionsByPertinence);
			for (Map.Entry<Function, Pertinence> satisfies : plans.getObjective().getFunctions().entrySet()) {
				// Functions whose pertinences compare equal share one list: f1 and f2 at
				// pertinence 3 and f3 at 1 give two keys, holding [f1, f2] and [f3]. Each partial
				// solution gathers its required functions when it is constructed.
				solutionsByPertinence.computeIfAbsent(satisfies.getValue(), pertinence -> new ArrayList<PartialSolutionWithFunctions>())
						.add(new PartialSolutionWithFunctions(plans, satisfies.getKey(), satisfies.getValue(), plans.getPriority()));
			}
			if (solutionsByPertinence.isEmpty()) {
				// The objective is named in the repair once per Plans edge that reaches it, so two
				// such edges to one objective add its name twice.
				errorReport.getRepair().getNoneFunctionForObjective().getObjective().add(plans.getObjective().getName());
			}
		}
		return solutionsByProblem;
	}

	/**
	 * Sets the message of the step of this index, or adds the step.
	 */
	protected void addStep(int index, String message, List<GJaxbProgressionReport.GlobalProgression.Step> steps) {
		// Only the first step with a matching index is updated. New steps go to the end, so adding
		// 3 then 1 leaves the list in the order [3, 1].
		for (GJaxbProgressionReport.GlobalProgression.Step step : steps) {
			if (step.getIndex() == index) {
				step.setMessage(message);
				return;
			}
		}
		GJaxbProgressionReport.GlobalProgression.Step step = new GJaxbProgressionReport.GlobalProgression.Step();
		step.setIndex(index);
		step.setMessage(message);
		steps.add(step);
	}

	/**
	 * The solution's name, and a model that holds all the nodes and edges of its processes.
	 */
	protected GJaxbDeductionReport createDeductionReport(GJaxbCampaign campaign, Solution solution,
			TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem, GJaxbErrorReport errorReport,
			ACTORS_SELECTION_MODE actorsSelectionMode) {
		GJaxbDeductionReport report = new GJaxbDeductionReport();
		report.setName(solution.getName());
		report.setGenericModel(new GJaxbGenericModel());
		// Nodes and edges of every process are appended in process order into one flat model; a
		// node object held by two processes appears twice.
		for (Process process : solution.getProcesses()) {
			report.getGenericModel().getNode().addAll(process.getModel().getNode());
			report.getGenericModel().getEdge().addAll(process.getModel().getEdge());
		}
		return report;
	}

	/**
	 * The error and the repair of the shared report, with a message that names the solution.
	 */
	protected GJaxbErrorReport createErrorReport(GJaxbCampaign campaign, Solution solution,
			TreeMap<Priority, Map<Plans, TreeMap<Pertinence, List<PartialSolutionWithFunctions>>>> solutionsByProblem, GJaxbErrorReport errorReport,
			ACTORS_SELECTION_MODE actorsSelectionMode) {
		// Each call builds a fresh report, so its message list holds only the single message added
		// below.
		GJaxbErrorReport report = new GJaxbErrorReport();
		report.setError(errorReport.getError());
		report.setRepair(errorReport.getRepair());
		GJaxbMessageType message = new GJaxbMessageType();
		message.setContent("The solution " + solution.getName() + " cannot be deduced without repair");
		report.getReportMessage().add(message);
		return report;
	}

	public UsecaseModelManager getUsecaseManager() {
		return usecaseManager;
	}

	/**
	 * The four client getters return null until init has been called.
	 */
	public CoreGov getCoreClient() {
		return coreClient;
	}

	public ModelsGov getModelClient() {
		return modelClient;
	}

	public CampaignManager getCampaignClient() {
		return campaignClient;
	}

	public EffectiveMetaModelManager getProcessEffectiveMetaModelManager() {
		return processEffectiveMetaModelManager;
	}
}
