/*
 * Compares trade items by insurance value through CompareUtil.compareInts; the shared INSTANCE
 * keeps no state.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.model.TradeItem;
import app.util.CompareUtil;

public final class KeyOrder implements Ordering<TradeItem> {
	public static final KeyOrder INSTANCE = new KeyOrder();

	@Override
	public int compare(TradeItem o1, TradeItem o2) {
		int i1 = o1.getInsurance();
		int i2 = o2.getInsurance();
		// -1 means no value; such items sort last
		if (i1 == -1) return i2 == -1 ? 0 : 1;
		// Here only o2 lacks a value, so o1 comes first.
		if (i2 == -1) return -1;

		return CompareUtil.compareInts(i1, i2);
	}
}
