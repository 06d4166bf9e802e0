// Stand-in for the client of the campaign manager server (a server that cannot be had here): only
// the member that the deduction calls. InMemoryCampaignManager implements it.
package fr.belmerix.gind.campaign.manager;

import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutions;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutionsResponse;

public interface CampaignManager {

	GJaxbCountSolutionsResponse countSolutions(GJaxbCountSolutions request) throws Exception;
}
