/*
 * Orders integer indexes by the price the provider reports for each, ascending; an index with no
 * price sorts before any priced one, and two unpriced indexes tie.
 */
package app.collect.order;

import app.model.IndexPriceProvider;

public final class IndexOrder implements Ordering<Integer> {
	private final IndexPriceProvider indexer;

	public IndexOrder(IndexPriceProvider indexer) {
		this.indexer = indexer;
	}

	@Override
	public int compare(Integer o1, Integer o2) {
		Double p1 = indexer.getPriceAt(o1);
		Double p2 = indexer.getPriceAt(o2);
		if (p1 != null) {
			if (p2 != null) {
				return p1.compareTo(p2);
			}

			return 1;
		}

		if (p2 != null) {
			return -1;
		}

		return 0;
	}
}
