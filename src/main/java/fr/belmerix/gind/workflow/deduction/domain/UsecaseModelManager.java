/*
 * Builds linked domain objects from a knowledge space's generic model, all inside the constructor.
 * It fetches the model once from the core client. A first pass over the nodes creates objectives
 * managers, objectives, functions and actors, keyed by node id. A second pass over the edges wires
 * them together with their priority, pertinence or expertise. The getters only return what the
 * constructor stored.
 */
package fr.belmerix.gind.workflow.deduction.domain;

import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.models_gov.ModelsGov;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Pertinence;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Priority;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.actor.nodes.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges.Plans;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.Objective;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.ObjectivesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper.findProperty;

/**
 * Reads the usecase model of a knowledge space through the core client and builds its domain
 * objects.
 */
public class UsecaseModelManager {

	private String collaborationName;
	private String knowledgeSpaceName;
	private GJaxbNode project;
	private ModelsGov modelsClient;
	private ObjectivesManager objectivesManager = null;

	public UsecaseModelManager(String collaborationName, String knowledgeSpaceName, GJaxbNode project, CoreGov coreClient, ModelsGov modelsClient) throws Exception {
		this.collaborationName = collaborationName;
		this.knowledgeSpaceName = knowledgeSpaceName;
		this.project = project;
		this.modelsClient = modelsClient;
		GJaxbSelectedKnowledgeSpace selectedKnowledgeSpace = new GJaxbSelectedKnowledgeSpace();
		selectedKnowledgeSpace.setCollaborationName(collaborationName);
		selectedKnowledgeSpace.setKnowledgeName(knowledgeSpaceName);
		GJaxbGenericModel model = coreClient.getModel(selectedKnowledgeSpace);

		Map<String, Object> nodes = new HashMap<String, Object>();
		for (GJaxbNode node : model.getNode()) {
			// Every node needs a name property, even a node of an ignored type, since the name is
			// read before the switch.
			String name = findProperty("name", node.getProperty()).getValue();
			switch (node.getType()) {
			case "ObjectivesManager":
				ObjectivesManager manager = new ObjectivesManager(name);
				// Later objectives managers are still built and wired, but only the first in node
				// order is returned by getObjectivesManager.
				if (objectivesManager == null) {
					objectivesManager = manager;
				}
				nodes.put(node.getId(), manager);
				break;
			case "Objective":
				nodes.put(node.getId(), new Objective(name));
				break;
			case "Function":
				nodes.put(node.getId(), new Function(name));
				break;
			case "Person":
			case "Organization":
				// The flag is true for a Person and false for an Organization.
				nodes.put(node.getId(), new Actor(name, node.getType().equals("Person")));
				break;
			default:
				break;
			}
		}
		for (GJaxbEdge edge : model.getEdge()) {
			// Ids of nodes of ignored types resolve to null here.
			Object source = nodes.get(edge.getSource());
			Object target = nodes.get(edge.getTarget());
			switch (edge.getType()) {
			// Edge directions: Plans runs from manager to objective, Satisfies from function to
			// objective, Provides from actor to function, and Requires from the requiring function
			// to the required one. A repeated Satisfies or Provides edge between the same two
			// nodes replaces the earlier value in the map.
			case "Plans":
				((ObjectivesManager) source).getPlans().add(new Plans((Objective) target, new Priority(intProperty("priority", edge.getProperty()))));
				break;
			case "Satisfies":
				((Objective) target).getFunctions().put((Function) source, new Pertinence(intProperty("pertinence", edge.getProperty())));
				break;
			case "Provides":
				((Function) target).getActors().put((Actor) source, intProperty("expertise", edge.getProperty()));
				break;
			case "Requires":
				((Function) source).getRequiredFunctions().add((Function) target);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A property "priority" with value "2" yields 2. A missing property leaves findProperty
	 * returning null, and text such as "high" throws NumberFormatException.
	 */
	private static int intProperty(String name, List<GJaxbProperty> properties) {
		return Integer.parseInt(findProperty(name, properties).getValue());
	}

	public String getCollaborationName() {
		return collaborationName;
	}

	public String getKnowledgeSpaceName() {
		return knowledgeSpaceName;
	}

	public GJaxbNode getProject() {
		return project;
	}

	public ModelsGov getModelsClient() {
		return modelsClient;
	}

	/**
	 * The first objectives manager of the model, or null.
	 */
	public ObjectivesManager getObjectivesManager() {
		return objectivesManager;
	}
}
