/*
 * Orders trade items by name ignoring case, and only when names match breaks the tie by comparing
 * getUpgradeFrom values through CompareUtil.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.model.TradeItem;
import app.util.CompareUtil;

public final class NameOrder implements Ordering<TradeItem> {
	public static final NameOrder INSTANCE = new NameOrder();

	@Override
	public int compare(TradeItem o1, TradeItem o2) {
		int r = o1.getName().compareToIgnoreCase(o2.getName());
		if (r != 0) return r;

		return CompareUtil.compareStrings(o1.getUpgradeFrom(), o2.getUpgradeFrom());
	}
}
