package fr.belmerix.gind.commons.utils.maths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class CartesianProduct {

	/**
	 * Put into the queue after the last combination.
	 */
	public static final List<Object> POISON_KILL = Collections.singletonList(new Object());

	/**
	 * Puts every combination of one element of each list into the queue, in list order, the
	 * first elements first. The outer call (current is null) ends with POISON_KILL.
	 */
	@SuppressWarnings("unchecked")
	public <T> void product(List<List<T>> lists, List<T> current, BlockingQueue<List<T>> queue) {
		// Only the outer call passes null. The nested calls all share this one list and grow and
		// shrink it in place.
		List<T> combination = current == null ? new ArrayList<T>() : current;
		// No lists gives one empty combination, and an empty list gives none. For example [[a, b],
		// [1, 2]] gives [a, 1], [a, 2], [b, 1], [b, 2].
		if (combination.size() == lists.size()) {
			// This is a copy because the shared list keeps changing after this call.
			queue.add(new ArrayList<T>(combination));
		} else {
			for (T element : lists.get(combination.size())) {
				combination.add(element);
				product(lists, combination, queue);
				// Drops the element just added, so the prefix is as it was for the next element.
				combination.remove(combination.size() - 1);
			}
		}
		if (current == null) {
			queue.add((List<T>) (List<?>) POISON_KILL);
		}
	}
}
