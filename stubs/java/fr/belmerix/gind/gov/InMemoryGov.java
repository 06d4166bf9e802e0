// Stand-in for the core and models servers: one in-memory model per knowledge space. What is
// published is what the core reads.
package fr.belmerix.gind.gov;

import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishSyncModel;
import fr.belmerix.gind.gov.models_gov.ModelsGov;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

import java.util.HashMap;
import java.util.Map;

public class InMemoryGov implements CoreGov, ModelsGov {

	private final Map<String, GJaxbGenericModel> models = new HashMap<String, GJaxbGenericModel>();

	@Override
	public synchronized GJaxbGenericModel getModel(GJaxbSelectedKnowledgeSpace selectedKnowledgeSpace) {
		return models.computeIfAbsent(selectedKnowledgeSpace.getCollaborationName() + "/" + selectedKnowledgeSpace.getKnowledgeName(),
				k -> new GJaxbGenericModel());
	}

	/**
	 * A node or an edge replaces the one of the same id.
	 */
	@Override
	public synchronized void publishSyncModel(GJaxbPublishSyncModel request) {
		GJaxbGenericModel model = getModel(request.getSelectedKnowledgeSpace());
		for (GJaxbNode node : request.getGenericModel().getNode()) {
			model.getNode().removeIf(n -> n.getId().equals(node.getId()));
			model.getNode().add(node);
		}
		for (GJaxbEdge edge : request.getGenericModel().getEdge()) {
			model.getEdge().removeIf(e -> e.getId().equals(edge.getId()));
			model.getEdge().add(edge);
		}
	}
}
