package app.cache.index;

import app.model.SellItem;

import java.util.Iterator;

class ExpiredRemovalFilter implements ItemIndex2.SumVisitor {
	final ItemIndex2 owner;

	ExpiredRemovalFilter(ItemIndex2 owner) {
		this.owner = owner;
	}

	/**
	 * Removes items that canRemove accepts. The returned count is of items whose price did not
	 * change, whether removed or not.
	 */
	@Override
	public int visit(SellItem item, Iterator<SellItem> iterator) {
		boolean remove = !item.isPriceChanged();
		if (this.owner.canRemove(item)) {
			this.owner.removeEntry(item);
			iterator.remove();
		}
		return remove ? 1 : 0;
	}
}
