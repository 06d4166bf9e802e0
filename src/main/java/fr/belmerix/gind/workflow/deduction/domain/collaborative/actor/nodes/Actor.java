/*
 * Holds a name and a flag that marks a person rather than an organization; since equals is not
 * overridden, map keys compare actors by identity.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.actor.nodes;

/**
 * A person or an organization.
 */
public class Actor {

	private String name;
	private boolean person;

	public Actor(String name, boolean person) {
		this.name = name;
		this.person = person;
	}

	public String getName() {
		return name;
	}

	public boolean isPerson() {
		return person;
	}
}
