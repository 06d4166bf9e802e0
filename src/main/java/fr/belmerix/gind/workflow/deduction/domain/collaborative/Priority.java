/*
 * Wraps an integer priority, and compareTo orders by the raw number, so smaller values come first
 * when sorted ascending.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

public class Priority implements Comparable<Priority> {

	private int value;

	public Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public int compareTo(Priority other) {
		return Integer.compare(value, other.value);
	}
}
