// Stand-in for the campaign manager server: stores in memory the solutions that the host hands it,
// by campaign, and counts them.
package fr.belmerix.gind.campaign.manager;

import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutions;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutionsResponse;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryCampaignManager implements CampaignManager {

	private final Map<String, List<GJaxbDeductionReport>> solutions = new HashMap<String, List<GJaxbDeductionReport>>();

	public synchronized void addSolution(String campaignId, GJaxbDeductionReport solution) {
		solutions.computeIfAbsent(campaignId, k -> new ArrayList<GJaxbDeductionReport>()).add(solution);
	}

	@Override
	public synchronized GJaxbCountSolutionsResponse countSolutions(GJaxbCountSolutions request) {
		GJaxbCountSolutionsResponse response = new GJaxbCountSolutionsResponse();
		response.setSolutionsNumber(solutions.getOrDefault(request.getCampaignId(), new ArrayList<GJaxbDeductionReport>()).size());
		return response;
	}
}
