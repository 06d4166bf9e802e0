// Stand-in for the host program that loads deduction strategies, and the program's start. It
// publishes a usecase into an in-memory knowledge space, runs the strategy against the in-memory
// servers, and prints the results that it streams.
package fr.belmerix.gind.workflow.host;

import fr.belmerix.gind.campaign.manager.InMemoryCampaignManager;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.gov.InMemoryGov;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishSyncModel;
import fr.belmerix.gind.marshaller.JSONJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.process.EffectiveMetaModelManager;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.workflow.deduction.SimpleSatisfactionStrategyDeductionCampaign;
import fr.belmerix.gind.workflow.deduction.campaign.CampaignResult;
import fr.belmerix.gind.workflow.deduction.campaign.ErrorResult;
import fr.belmerix.gind.workflow.deduction.campaign.ProgressResult;
import fr.belmerix.gind.workflow.deduction.campaign.ScenarioResult;
import fr.belmerix.gind.workflow.report.GJaxbDeductionCampaignStatusType;
import fr.belmerix.gind.workflow.report.GJaxbDeductionModeType;
import fr.belmerix.gind.workflow.report.GJaxbMessageType;
import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeductionHost {

	public static final String COLLABORATION = "collaboration";
	public static final String KNOWLEDGE_SPACE = "usecase";

	public final InMemoryGov knowledgeSpaces = new InMemoryGov();
	public final InMemoryCampaignManager campaignManager = new InMemoryCampaignManager();
	public final GJaxbCampaign campaign = new GJaxbCampaign();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: DeductionHost <usecase.json> <FIRST_GOOD_SOLUTION|ALL_SOLUTIONS> [name=value ...]");
			System.exit(2);
		}
		new DeductionHost().run(args[0], GJaxbDeductionModeType.valueOf(args[1]), Arrays.copyOfRange(args, 2, args.length));
	}

	/**
	 * Deduces from the usecase file, with the name=value options as satisfactionProperties, and
	 * returns the results once a progress report is no longer RUNNING and none has come for three
	 * seconds.
	 */
	public List<CampaignResult> run(String usecaseFile, GJaxbDeductionModeType deductionMode, String... options) throws Exception {
		GJaxbPublishSyncModel publish = new GJaxbPublishSyncModel();
		publish.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		publish.getSelectedKnowledgeSpace().setCollaborationName(COLLABORATION);
		publish.getSelectedKnowledgeSpace().setKnowledgeName(KNOWLEDGE_SPACE);
		publish.setGenericModel(JSONJAXBContext.getInstance().unmarshall(Files.readString(Path.of(usecaseFile)), GJaxbGenericModel.class));
		knowledgeSpaces.publishSyncModel(publish);

		campaign.setCampaignId("campaign_" + KNOWLEDGE_SPACE);
		campaign.setObservation(new GJaxbMessageType());
		campaign.getObservation().setContent("Observation");

		JSONArray satisfactionProperties = new JSONArray();
		for (String option : options) {
			String[] nameAndValue = option.split("=", 2);
			satisfactionProperties.put(new JSONObject().put("name", nameAndValue[0]).put("value", nameAndValue[1]));
		}
		GJaxbProperty data = new GJaxbProperty();
		data.setName("satisfactionProperties");
		data.setValue(satisfactionProperties.toString());

		SimpleSatisfactionStrategyDeductionCampaign strategy = new SimpleSatisfactionStrategyDeductionCampaign();
		strategy.init(knowledgeSpaces, knowledgeSpaces, campaignManager, new EffectiveMetaModelManager());
		BlockingQueue<CampaignResult> queue = new LinkedBlockingQueue<CampaignResult>();
		strategy.deduceProcess(campaign, deductionMode, COLLABORATION, KNOWLEDGE_SPACE, List.of(data), null, queue);

		List<CampaignResult> results = new ArrayList<CampaignResult>();
		boolean ended = false;
		CampaignResult result;
		while ((result = ended ? queue.poll(3, TimeUnit.SECONDS) : queue.take()) != null) {
			results.add(result);
			if (result instanceof ScenarioResult scenario) {
				campaignManager.addSolution(campaign.getCampaignId(), scenario.getDeductionReport());
				System.out.println("SCENARIO " + JSONJAXBContext.getInstance().marshall(scenario.getDeductionReport()));
			} else if (result instanceof ErrorResult error) {
				System.out.println("ERROR " + JSONJAXBContext.getInstance().marshall(error.getErrorReport()));
			} else {
				GJaxbProgressionReport progress = ((ProgressResult) result).getProgressionReport();
				ended |= progress.getDeductionCampaignStatus() != GJaxbDeductionCampaignStatusType.RUNNING;
				System.out.println("PROGRESS " + progress.getDeductionCampaignStatus() + " " + progress.getSolutionProcessed() + "/"
						+ progress.getNumberOfSolutionsToProcess());
			}
		}
		System.out.println("OBSERVATION " + JSONJAXBContext.getInstance().marshall(campaign));
		return results;
	}
}
