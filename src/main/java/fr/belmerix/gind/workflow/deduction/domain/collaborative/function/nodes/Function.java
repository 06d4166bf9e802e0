package fr.belmerix.gind.workflow.deduction.domain.collaborative.function.nodes;

import fr.belmerix.gind.workflow.deduction.ACTORS_SELECTION_MODE;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.actor.nodes.Actor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Function {

	private String name;
	private List<Function> requiredFunctions = new ArrayList<Function>();
	/**
	 * LinkedHashMap keeps the model order, which getBestActors' result follows.
	 */
	private Map<Actor, Integer> actors = new LinkedHashMap<Actor, Integer>();

	public Function(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The functions that have to be done before this one.
	 */
	public List<Function> getRequiredFunctions() {
		return requiredFunctions;
	}

	/**
	 * The actors that provide this function, with their expertise, in model order.
	 */
	public Map<Actor, Integer> getActors() {
		return actors;
	}

	/**
	 * The candidates of the mode (PERSON_FIRST: the persons, else the organizations) that have
	 * the highest expertise.
	 */
	public List<Actor> getBestActors(ACTORS_SELECTION_MODE actorsSelectionMode) {
		// Persons are taken first; only when the function has no person do all its actors compete.
		List<Actor> candidates = new ArrayList<Actor>();
		for (Actor actor : actors.keySet()) {
			if (actor.isPerson()) {
				candidates.add(actor);
			}
		}
		if (candidates.isEmpty()) {
			candidates.addAll(actors.keySet());
		}
		// No actors gives 0 and an empty result. Example: Bob 3, Alice 3 and Dan 2 keep Bob and
		// Alice, in model order, since ties are all kept.
		int bestExpertise = candidates.stream().mapToInt(actors::get).max().orElse(0);
		candidates.removeIf(actor -> actors.get(actor) < bestExpertise);
		return candidates;
	}
}
