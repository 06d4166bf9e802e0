/*
 * Edge that links an objectives manager to one objective and carries that objective's priority;
 * ObjectivesManager keeps a list of these in insertion order.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.Priority;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes.Objective;

public class Plans {

	private Objective objective;
	private Priority priority;

	public Plans(Objective objective, Priority priority) {
		this.objective = objective;
		this.priority = priority;
	}

	public Objective getObjective() {
		return objective;
	}

	public Priority getPriority() {
		return priority;
	}
}
