/*
 * Adapts a trade-item ordering to sell items by comparing the base items that getBaseItem returns,
 * so any TradeItem ordering can sort SellItems.
 */
package app.collect.order.impl;

import app.collect.order.Ordering;
import app.model.SellItem;
import app.model.TradeItem;

public class MappedOrder implements Ordering<SellItem> {
	private final Ordering<TradeItem> delegate;

	public MappedOrder(Ordering<TradeItem> delegate) {
		this.delegate = delegate;
	}

	@Override
	public int compare(SellItem o1, SellItem o2) {
		return delegate.compare(o1.getBaseItem(), o2.getBaseItem());
	}
}
