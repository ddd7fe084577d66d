/*
 * Supplies a per-item number to the buy-item adapter: the hangar source's selected-ship count for
 * the given trade item.
 */
package org.galnevik.jpgexplore.listing;

import app.hangar.cache.HangarApi;
import app.model.TradeItem;

import org.galnevik.jpgexplore.list.adapter.BuyItemAdapter;

public final class ItemIndexAdapter implements BuyItemAdapter.ValueProvider {
    private final HangarApi source;

    public ItemIndexAdapter(HangarApi stateSource) {
        this.source = stateSource;
    }

    @Override
    public int getValue(TradeItem item) {
        return this.source.countSelectedShips(item);
    }
}
