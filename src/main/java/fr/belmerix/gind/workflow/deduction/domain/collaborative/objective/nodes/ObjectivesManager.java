/*
 * Named objectives manager that holds, in insertion order, the Plans edges linking it to its
 * objectives with their priorities. The getter returns the live list, so callers fill it directly.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.nodes;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.objective.edges.Plans;

import java.util.ArrayList;
import java.util.List;

public class ObjectivesManager {

	private String name;
	private List<Plans> plans = new ArrayList<Plans>();

	public ObjectivesManager(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The objectives that it plans, in model order.
	 */
	public List<Plans> getPlans() {
		return plans;
	}
}
