/*
 * Extends the trade-item action filter with two more mode codes, 50 and 51. These are accepted
 * only when the filter is not inverted, the sync controller reports a signed-in user and it
 * reports the item as owned. Every other code is decided by the parent rules.
 */
package org.galnevik.jpgexplore.listing;

import app.cache.store.ShipCollection;
import app.hangar.cache.SyncController;
import app.model.TradeItem;

import org.galnevik.jpgexplore.filter.ShipListParams;

public final class RestrictedFilter extends ItemActionFilter {
    private final boolean inverted;
    private final SyncController syncController;

    public RestrictedFilter(ShipListParams params, ShipCollection renderer, SyncController syncController, boolean inverted) {
        super(params, renderer);
        this.syncController = syncController;
        this.inverted = inverted;
    }

    private boolean matchesSale(TradeItem res) {
        return !this.inverted && this.syncController.isSignedIn() && this.syncController.isOwned(res);
    }

    @Override
    public boolean accept(TradeItem res, int mode) {
        switch(mode) {
            case 50:
            case 51:
                return this.matchesSale(res);
            default:
                return super.accept(res, mode);
        }
    }
}
