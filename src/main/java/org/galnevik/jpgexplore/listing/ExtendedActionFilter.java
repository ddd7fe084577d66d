/*
 * Adapts the trade-item action filter to sell items. The constructor builds an ItemActionFilter
 * from the selection filter and ship collection, and each accept call is forwarded with the sell
 * item's base trade item, so sell items get the same decisions as their underlying trade items.
 */
package org.galnevik.jpgexplore.listing;

import app.cache.store.ShipCollection;
import app.model.SellItem;
import app.model.TradeItem;

import org.galnevik.jpgexplore.actions.ButtonFilter;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;

public final class ExtendedActionFilter implements ButtonFilter<SellItem> {
    private final ButtonFilter<TradeItem> delegate;

    public ExtendedActionFilter(ItemSelectionFilter stateFilter, ShipCollection shipCollection) {
        this.delegate = new ItemActionFilter(stateFilter, shipCollection);
    }

    @Override
    public boolean accept(SellItem model, int id) {
        return this.delegate.accept(model.getBaseItem(), id);
    }
}
