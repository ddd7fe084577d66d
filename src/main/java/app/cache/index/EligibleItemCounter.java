package app.cache.index;

import app.model.SellItem;

class EligibleItemCounter implements ItemIndex2.SumCallback {
	final ItemIndex2 owner;

	EligibleItemCounter(ItemIndex2 owner) {
		this.owner = owner;
	}

	/**
	 * Counts values accepted by owner.revertItemChanges; other values add zero.
	 */
	@Override
	public int count(SellItem value) {
		return this.owner.revertItemChanges(value) ? 1 : 0;
	}
}
