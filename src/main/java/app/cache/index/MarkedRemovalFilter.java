/*
 * Drops items in pledge mode from the owner's index and from the visited collection, adding 1 per
 * drop.
 */
package app.cache.index;

import app.model.SellItem;

import java.util.Iterator;

class MarkedRemovalFilter implements ItemIndex2.SumVisitor {
	final ItemIndex2 owner;

	MarkedRemovalFilter(ItemIndex2 owner) {
		this.owner = owner;
	}

	@Override
	public int visit(SellItem item, Iterator<SellItem> iterator) {
		if (item.isPledgeMode()) {
			this.owner.removeEntry(item);
			iterator.remove();
			return 1;
		} else {
			return 0;
		}
	}
}
