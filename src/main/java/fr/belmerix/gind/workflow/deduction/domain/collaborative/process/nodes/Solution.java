/*
 * A named candidate solution that holds a list of processes, the reduced partial solutions with
 * their assigned actors for each problem, and the plan they came from. planify rewrites each
 * process into one straight chain. It drops all of the process's existing SequenceFlow edges and
 * then links each node to the next, in the order of the node list.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes;

import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PartialSolutionWithTasksAndAssignedActors;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.PlanWithFunctions;

import java.util.ArrayList;
import java.util.List;

public class Solution {

	private String name;
	private List<Process> processes = new ArrayList<Process>();
	private List<PartialSolutionWithTasksAndAssignedActors> orderedSolutionForEachProblems = new ArrayList<PartialSolutionWithTasksAndAssignedActors>();
	private PlanWithFunctions planWithFunctions;

	public Solution(String name) {
		this.name = name;
	}

	/**
	 * Links the nodes of each process, in the order they were added, with SequenceFlow edges
	 * that replace the earlier ones.
	 */
	public void planify() {
		for (Process process : processes) {
			List<GJaxbNode> nodes = process.getModel().getNode();
			// Clearing the old flows first means that running planify twice still leaves a single
			// chain with no duplicate edges. Edges of any other type are kept.
			process.getModel().getEdge().removeIf(edge -> "SequenceFlow".equals(edge.getType()));
			// Starting at 1 links n nodes with n-1 edges: five nodes give four flows, and a
			// process with zero or one node gets none.
			for (int i = 1; i < nodes.size(); i++) {
				process.addSequenceFlow(nodes.get(i - 1), nodes.get(i));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Process> getProcesses() {
		return processes;
	}

	public void addProcess(Process process) {
		processes.add(process);
	}

	public void removeProcess(Process process) {
		processes.remove(process);
	}

	public List<PartialSolutionWithTasksAndAssignedActors> getOrderedSolutionForEachProblems() {
		return orderedSolutionForEachProblems;
	}

	public void setOrderedSolutionForEachProblems(List<PartialSolutionWithTasksAndAssignedActors> orderedSolutionForEachProblems) {
		this.orderedSolutionForEachProblems = orderedSolutionForEachProblems;
	}

	public void setPlanWithFunctions(PlanWithFunctions planWithFunctions) {
		this.planWithFunctions = planWithFunctions;
	}
}
