/*
 * Compares trade items only by quantity, handing the integer comparison to
 * CompareUtil.compareInts; the shared INSTANCE keeps no state.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.model.TradeItem;
import app.util.CompareUtil;

public class PositionOrder implements Ordering<TradeItem> {
	public static final PositionOrder INSTANCE = new PositionOrder();

	@Override
	public int compare(TradeItem o1, TradeItem o2) {
		return CompareUtil.compareInts(o1.getQuantity(), o2.getQuantity());
	}
}
