/*
 * Runs the simple satisfaction deduction end to end on a usecase file through the in-memory host
 * and checks what comes back. It covers the strategy's metadata, the single scenario of
 * first-good-solution mode, every scenario of all-solutions mode, the repair and error reports of
 * broken models, and the effect of the options. Each run returns the scenario, error and progress
 * results in the order they were streamed. The helpers filter these by type, read each task as
 * name/actor, and write modified usecases to temporary files.
 */
package fr.belmerix.gind.workflow.deduction;

import static fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper.findProperty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.workflow.deduction.campaign.CampaignResult;
import fr.belmerix.gind.workflow.deduction.campaign.ErrorResult;
import fr.belmerix.gind.workflow.deduction.campaign.ProgressResult;
import fr.belmerix.gind.workflow.deduction.campaign.ScenarioResult;
import fr.belmerix.gind.workflow.host.DeductionHost;
import fr.belmerix.gind.workflow.report.GJaxbDeductionCampaignStatusType;
import fr.belmerix.gind.workflow.report.GJaxbDeductionModeType;
import fr.belmerix.gind.workflow.report.GJaxbErrorReport;
import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static fr.belmerix.gind.workflow.report.GJaxbDeductionModeType.ALL_SOLUTIONS;
import static fr.belmerix.gind.workflow.report.GJaxbDeductionModeType.FIRST_GOOD_SOLUTION;

// a campaign that never ends fails instead of hanging
@Timeout(120)
class SimpleSatisfactionStrategyDeductionCampaignTest {

	/**
	 * A relative path, resolved against the working directory, so the tests have to run from the
	 * project root.
	 */
	private static final String USECASE = "stubs/usecase.json";
	/**
	 * Passed as a name=value option, which the host turns into one satisfaction property.
	 */
	private static final String DEFAULT = "selectedPlanningSolver=Default";

	/**
	 * JUnit creates a new instance for each test method by default, so each test starts with a
	 * fresh host and its knowledge spaces. Tests that need extra runs build further hosts of their
	 * own.
	 */
	private final DeductionHost host = new DeductionHost();

	@Test
	void describesItself() throws Exception {
		SimpleSatisfactionStrategyDeductionCampaign strategy = new SimpleSatisfactionStrategyDeductionCampaign();
		assertEquals("Simple Satisfaction Strategy Process Deduction", strategy.getName());
		assertTrue(strategy.getDescription().contains("maximum expertise"));
		assertEquals("collaborative", strategy.getFavoriteDomains());
		assertEquals("createSimpleSatisfactionStrategyDialog", strategy.getJavascriptFunction());
		assertTrue(new JSONObject("{\"deploy\":false,\"showReport\":true,\"showInputs\":true}").similar(strategy.getJavascriptFunctionParameters()));
	}

	/**
	 * Priority order although o2 is planned first in the file, the most pertinent function, its
	 * required function first and once, a person before a better organization, the highest
	 * expertise.
	 */
	@Test
	void firstGoodSolutionIsTheBestPlanWithTheBestActors() throws Exception {
		List<CampaignResult> results = host.run(USECASE, FIRST_GOOD_SOLUTION, DEFAULT);
		List<ScenarioResult> scenarios = of(results, ScenarioResult.class);
		assertEquals(1, scenarios.size());
		GJaxbGenericModel model = scenarios.get(0).getDeductionReport().getGenericModel();
		// The tasks follow priority rather than file order, and each entry reads as task
		// name/actor name.
		assertEquals(List.of("Secure area/Bob", "Alert population/Alice", "Pump water/Carol"), tasks(model));
		assertEquals(4, model.getEdge().size());
		GJaxbSelectedKnowledgeSpace knowledgeSpace = new GJaxbSelectedKnowledgeSpace();
		knowledgeSpace.setCollaborationName(DeductionHost.COLLABORATION);
		knowledgeSpace.setKnowledgeName(DeductionHost.KNOWLEDGE_SPACE);
		// The same tasks must also be in the model of the host's knowledge space, read under the
		// collaboration and space names the host publishes to.
		assertEquals(tasks(model), tasks(host.knowledgeSpaces.getModel(knowledgeSpace)));
		// lastProgress takes the final progress report, so this checks that the campaign ended
		// rather than crashed.
		assertEquals(GJaxbDeductionCampaignStatusType.ENDED, lastProgress(results).getDeductionCampaignStatus());
	}

	@Test
	void allSolutionsGivesEveryPlanWithEveryAssignmentOfBestActors() throws Exception {
		List<CampaignResult> results = host.run(USECASE, ALL_SOLUTIONS, DEFAULT);
		// Turns each scenario into its name/actor task list, keeping the order in which the
		// scenarios were streamed.
		List<List<String>> scenarios = of(results, ScenarioResult.class).stream().map(s -> tasks(s.getDeductionReport().getGenericModel())).toList();
		// The first two scenarios differ only in who alerts the population; the third uses the
		// other plan.
		assertEquals(List.of(List.of("Secure area/Bob", "Alert population/Alice", "Pump water/Carol"),
				List.of("Secure area/Bob", "Alert population/Bob", "Pump water/Carol"),
				List.of("Open shelters/Carol", "Secure area/Bob", "Pump water/Carol")), scenarios);
		GJaxbProgressionReport progress = lastProgress(results);
		// The count of solutions to process matches the three scenarios above and the observation
		// sub-message checked next.
		assertEquals(3, progress.getNumberOfSolutionsToProcess());
		assertEquals(GJaxbDeductionCampaignStatusType.ENDED, progress.getDeductionCampaignStatus());
		assertTrue(host.campaign.getObservation().getSubMessage().stream().anyMatch(m -> m.getContent().equals("Number of possible solutions: 3")));
	}

	@Test
	void reportsWhatMustBeRepaired() throws Exception {
		// An added objective that no function satisfies makes the campaign crash, and the repair
		// report names it.
		GJaxbErrorReport report = crash(FIRST_GOOD_SOLUTION, usecase -> {
			usecase.getJSONArray("node").put(node("o3", "Objective", "Rebuild"));
			usecase.getJSONArray("edge").put(edge("Plans", "om", "o3", "priority", "3"));
		});
		assertEquals(List.of("Rebuild"), report.getRepair().getNoneFunctionForObjective().getObjective());

		// A function that satisfies o1 but that no actor provides is also reported for repair,
		// this time in all-solutions mode.
		report = crash(ALL_SOLUTIONS, usecase -> {
			usecase.getJSONArray("node").put(node("f5", "Function", "Fly drones"));
			usecase.getJSONArray("edge").put(edge("Satisfies", "f5", "o1", "pertinence", "9"));
		});
		assertEquals(List.of("Fly drones"), report.getRepair().getNoneActorForFunction().getFunction());

		// With every edge removed the manager plans nothing, and the first report message names
		// the manager.
		report = crash(FIRST_GOOD_SOLUTION, usecase -> usecase.put("edge", new JSONArray()));
		assertEquals("The objectives manager Flood response plans no objective", report.getReportMessage().get(0).getContent());
	}

	@Test
	void optionsImproveTheProcessAndCapTheActorAssignments() throws Exception {
		// Turns on the move improver, and passes an empty simple potentialities object as JSON
		// text.
		List<CampaignResult> results = host.run(USECASE, FIRST_GOOD_SOLUTION, DEFAULT, "activeMoveImprover=true",
				"potentialitiesManagement={\"simplePotentialitiesManagement\": {}}");
		GJaxbGenericModel model = of(results, ScenarioResult.class).get(0).getDeductionReport().getGenericModel();
		String start = model.getNode().get(0).getId();
		// Node 0 is taken as the start. planify alone gives each node one outgoing flow, so two
		// edges leaving it show that the improver branched the process.
		assertEquals(2, model.getEdge().stream().filter(e -> e.getSource().equals(start)).count());

		// Capping resource combinations at one leaves two scenarios, against the three of the
		// uncapped run above.
		assertEquals(2, of(new DeductionHost().run(USECASE, ALL_SOLUTIONS, DEFAULT, "numberOfResourceCombinations=1"), ScenarioResult.class).size());
		// An unknown actor selection mode makes run itself throw.
		assertThrows(IllegalArgumentException.class, () -> new DeductionHost().run(USECASE, FIRST_GOOD_SOLUTION, DEFAULT, "actorsSelectionMode=ANYONE"));

		// no solver named: the default planner
		assertEquals(1, of(new DeductionHost().run(USECASE, FIRST_GOOD_SOLUTION), ScenarioResult.class).size());
		// a planner that fails still ends every thread of the campaign
		assertEquals(GJaxbDeductionCampaignStatusType.CRASHED, lastProgress(new DeductionHost().run(USECASE, FIRST_GOOD_SOLUTION, "selectedPlanningSolver=Choco")).getDeductionCampaignStatus());
		// Scans the stack of every live thread for frames of the strategy class; none may be left
		// once the crashed campaign has returned.
		assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals(SimpleSatisfactionStrategyDeductionCampaign.class.getName())));
	}

	/**
	 * Reads the usecase, lets change edit its genericModel object, and writes the result to a
	 * temporary file. It then runs a fresh host on that file, asserts that the campaign crashed,
	 * and returns the first error report.
	 */
	private GJaxbErrorReport crash(GJaxbDeductionModeType mode, Consumer<JSONObject> change) throws Exception {
		JSONObject usecase = new JSONObject(Files.readString(Path.of(USECASE)));
		change.accept(usecase.getJSONObject("genericModel"));
		Path file = Files.createTempFile("usecase", ".json");
		Files.writeString(file, usecase.toString());
		List<CampaignResult> results = new DeductionHost().run(file.toString(), mode, DEFAULT);
		assertEquals(GJaxbDeductionCampaignStatusType.CRASHED, lastProgress(results).getDeductionCampaignStatus());
		return of(results, ErrorResult.class).get(0).getErrorReport();
	}

	private static JSONObject node(String id, String type, String name) {
		// Builds a node in the usecase JSON shape, with its name as the only property.
		return new JSONObject().put("id", id).put("type", type).put("property", List.of(new JSONObject().put("name", "name").put("value", name)));
	}

	private static JSONObject edge(String type, String source, String target, String name, String value) {
		// The id is source followed by target, so om and o3 give omo3; the single property carries
		// the given name and value.
		return new JSONObject().put("id", source + target).put("type", type).put("source", source).put("target", target)
				.put("property", List.of(new JSONObject().put("name", name).put("value", value)));
	}

	private static List<String> tasks(GJaxbGenericModel model) {
		// Keeps only the nodes of type Task and reads each as its name and actor properties joined
		// by a slash, such as Secure area/Bob.
		return model.getNode().stream().filter(n -> "Task".equals(n.getType())).map(n -> findProperty("name", n.getProperty()).getValue() + "/" + findProperty("actor", n.getProperty()).getValue()).toList();
	}

	private static <T> List<T> of(List<CampaignResult> results, Class<T> type) {
		// Keeps only the results of the given class, cast to it, in stream order.
		return results.stream().filter(type::isInstance).map(type::cast).toList();
	}

	private static GJaxbProgressionReport lastProgress(List<CampaignResult> results) {
		List<ProgressResult> progress = of(results, ProgressResult.class);
		// The last progress result in arrival order. With no progress results this throws, since
		// index -1 is out of bounds.
		return progress.get(progress.size() - 1).getProgressionReport();
	}
}
