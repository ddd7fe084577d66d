/*
 * Orders objects by the score a Scorer gives each, ascending; an object scored null sorts before
 * any scored one, and two null scores tie.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.collect.score.Scorer;

public final class ScorerOrder<T> implements Ordering<T> {
	private final Scorer<T> scorer;

	public ScorerOrder(Scorer<T> scorer) {
		this.scorer = scorer;
	}

	@Override
	public int compare(T o1, T o2) {
		Double s1 = scorer.score(o1);
		Double s2 = scorer.score(o2);
		if (s1 != null) {
			if (s2 != null) {
				return Double.compare(s1, s2);
			}

			return 1;
		}
		else if (s2 != null) {
			return -1;
		}

		return 0;
	}
}
