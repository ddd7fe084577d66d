/*
 * Scores a trade item as its sell price minus the provider's price for it, or null without a
 * price; sell 12.5 against 10 scores 2.5.
 */
package app.collect.score;

import app.model.PriceProvider;
import app.model.TradeItem;

public final class RelativeScorer implements Scorer<TradeItem> {
	private final PriceProvider source;

	public RelativeScorer(PriceProvider source) {
		this.source = source;
	}

	@Override
	public Double score(TradeItem object) {
		Double price = source.getPrice(object);
		if (price != null) {
			return object.getSellPrice() - price;
		}

		return null;
	}
}
