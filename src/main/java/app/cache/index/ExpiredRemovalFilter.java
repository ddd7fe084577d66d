package app.cache.index;

import app.model.SellItem;

import java.util.Iterator;

class ExpiredRemovalFilter implements ItemIndex2.SumVisitor {
	final ItemIndex2 owner;

	ExpiredRemovalFilter(ItemIndex2 owner) {
		this.owner = owner;
	}

	/**
	 * Removes items that canRemove accepts. The returned count is of items not marked removed
	 * before, whether dropped or marked now.
	 */
	@Override
	public int visit(SellItem item, Iterator<SellItem> iterator) {
		boolean newlyRemoved = !item.isRemoved();
		if (this.owner.canRemove(item)) {
			this.owner.removeEntry(item);
			iterator.remove();
		}
		return newlyRemoved ? 1 : 0;
	}
}
