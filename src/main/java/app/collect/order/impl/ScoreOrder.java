/*
 * Orders trade items by sell price ascending with Double.compare, which puts NaN above every other
 * value.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.model.TradeItem;

public final class ScoreOrder implements Ordering<TradeItem> {
	public static final ScoreOrder INSTANCE = new ScoreOrder();

	@Override
	public int compare(TradeItem o1, TradeItem o2) {
		return Double.compare(o1.getSellPrice(), o2.getSellPrice());
	}
}
