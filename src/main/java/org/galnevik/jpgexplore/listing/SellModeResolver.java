/*
 * Supplies a per-item count to the buy-item adapter according to a settable count mode, which
 * starts as DISABLED. In DISABLED mode the value is 0 and the sync controller is not consulted. In
 * any other mode the controller counts for the item, with the flag true only in SELL mode.
 */
package org.galnevik.jpgexplore.listing;

import app.hangar.cache.SyncController;
import app.model.TradeItem;

import org.galnevik.jpgexplore.filter.SellItemParams.SellItemCountMode;
import org.galnevik.jpgexplore.list.adapter.BuyItemAdapter;

public final class SellModeResolver implements BuyItemAdapter.ValueProvider {
    private final SyncController stateFilter;
    private SellItemCountMode mode;

    public SellModeResolver(SyncController stateFilter) {
        this.mode = SellItemCountMode.DISABLED;
        this.stateFilter = stateFilter;
    }

    @Override
    public int getValue(TradeItem item) {
        return this.mode != SellItemCountMode.DISABLED ? this.stateFilter.countForShip(item, this.mode == SellItemCountMode.SELL) : 0;
    }

    public SellItemCountMode getMode() {
        return this.mode;
    }

    public void setMode(SellItemCountMode mode) {
        this.mode = mode;
    }
}
