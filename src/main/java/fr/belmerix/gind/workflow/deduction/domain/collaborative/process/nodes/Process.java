/*
 * Named process that wraps a generic model. addSequenceFlow appends a SequenceFlow edge that joins
 * two nodes by their ids, straight into the model's own edge list.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes;

import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;

import java.util.UUID;

public class Process {

	private String name;
	private GJaxbGenericModel model;

	public Process(String name, GJaxbGenericModel model) {
		this.name = name;
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public GJaxbGenericModel getModel() {
		return model;
	}

	public void addSequenceFlow(GJaxbNode source, GJaxbNode target) {
		GJaxbEdge edge = new GJaxbEdge();
		// A random UUID gives each new edge its own id, so repeated flows between the same two
		// nodes still get distinct ids.
		edge.setId(UUID.randomUUID().toString());
		edge.setType("SequenceFlow");
		edge.setSource(source.getId());
		edge.setTarget(target.getId());
		model.getEdge().add(edge);
	}
}
