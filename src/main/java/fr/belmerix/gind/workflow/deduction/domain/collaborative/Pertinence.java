/*
 * Wraps an integer pertinence score, and compareTo orders by the raw value, so higher scores sort
 * later when sorted ascending.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

public class Pertinence implements Comparable<Pertinence> {

	private int value;

	public Pertinence(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public int compareTo(Pertinence other) {
		return Integer.compare(value, other.value);
	}
}
