package app.cache.index;

import app.model.SellItem;

class WatchedItemCounter implements ItemIndex2.SumCallback {
	final ItemIndex2 owner;

	WatchedItemCounter(ItemIndex2 owner) {
		this.owner = owner;
	}

	/**
	 * Counts items for which clearRemoved returns true. It is called for every item visited.
	 */
	@Override
	public int count(SellItem value) {
		return value.clearRemoved() ? 1 : 0;
	}
}
