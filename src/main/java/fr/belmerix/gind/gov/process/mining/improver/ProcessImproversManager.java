/*
 * Rewrites a deduced process with named improvers. improveOnlyWithSelectImprovers walks the
 * requested names in order and feeds each result into the next step. The move nodes improver is
 * the only name it acts on; any other name is skipped, so a list of only unknown names returns the
 * input process itself. moveNodes builds a new process from the same nodes. For each objective it
 * then wires a chain of sequence flows from the start event through that objective's tasks to the
 * end event.
 */
package fr.belmerix.gind.gov.process.mining.improver;

import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.models_gov.ModelsGov;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.process.EffectiveMetaModelManager;
import fr.belmerix.gind.workflow.deduction.domain.UsecaseModelManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper.findProperty;

public class ProcessImproversManager {

	public static final String MOVE_NODES_IMPROVER = "move nodes improver";

	public ProcessImproversManager(Map<String, Object> context, CoreGov coreClient, ModelsGov modelsClient,
			EffectiveMetaModelManager processEffectiveMetaModelManager) {
	}

	/**
	 * Applies the named improvers that it knows, in order.
	 */
	public Process improveOnlyWithSelectImprovers(Process process, List<String> improverNames, GJaxbNode project, String collaborationName,
			String knowledgeSpaceName, UsecaseModelManager usecaseManager) throws Exception {
		Process improvedProcess = process;
		for (String improverName : improverNames) {
			// A name listed twice runs moveNodes twice, each time on the previous result.
			if (MOVE_NODES_IMPROVER.equals(improverName)) {
				improvedProcess = moveNodes(improvedProcess);
			}
		}
		return improvedProcess;
	}

	/**
	 * The same nodes, where the tasks of each objective form their own branch from the start event
	 * to the end event, in their order: the objectives are handled side by side.
	 */
	private Process moveNodes(Process process) {
		Process movedProcess = new Process(process.getName(), new GJaxbGenericModel());
		// The same node objects are shared with the input process, and its edges are not carried
		// over.
		movedProcess.getModel().getNode().addAll(process.getModel().getNode());
		GJaxbNode start = null;
		GJaxbNode end = null;
		// The LinkedHashMap keeps objectives in the order their first task appears: tasks A(o1),
		// B(o2), C(o1) give start->A->C->end, then start->B->end.
		Map<String, List<GJaxbNode>> tasksByObjective = new LinkedHashMap<String, List<GJaxbNode>>();
		for (GJaxbNode node : process.getModel().getNode()) {
			if ("StartEvent".equals(node.getType())) {
				start = node;
			} else if ("EndEvent".equals(node.getType())) {
				end = node;
			} else if ("Task".equals(node.getType())) {
				// Every Task must carry an objective property, since findProperty returns null
				// when it is missing.
				tasksByObjective.computeIfAbsent(findProperty("objective", node.getProperty()).getValue(), objective -> new ArrayList<GJaxbNode>()).add(node);
			}
		}
		for (List<GJaxbNode> tasks : tasksByObjective.values()) {
			GJaxbNode previous = start;
			for (GJaxbNode task : tasks) {
				movedProcess.addSequenceFlow(previous, task);
				previous = task;
			}
			movedProcess.addSequenceFlow(previous, end);
		}
		return movedProcess;
	}
}
