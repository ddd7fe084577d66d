/*
 * Routes key codes to a ButtonClickHandler built over the ship store, and handles a few codes it
 * leaves unconsumed by toggling the only-no-sync flag on an ItemSelectionFilter builder. Both
 * handlers return true when the code was consumed, either by the delegate or locally, and false
 * otherwise.
 */
package org.galnevik.jpgexplore.actions;

import app.cache.store.ShipCollection;
import app.model.SellItem;

import org.galnevik.jpgexplore.filter.ItemSelectionFilter;

public final class ActionFilter {

    private final ButtonClickHandler filter;

    public ActionFilter(ShipCollection shipStore) {
        this.filter = new ButtonClickHandler(shipStore);
    }

    /**
     * The delegate sees the item's base item, not the sell item itself. Only if it declines does
     * code 60 set only-no-sync; for example, an unhandled 60 turns the flag on and returns true,
     * while an unhandled 61 returns false.
     */
    public boolean handleItemKey(ItemSelectionFilter.Builder params, SellItem model, int keyCode) {
        if (!filter.handleItemClick(params, model.getBaseItem(), keyCode)) {
            switch (keyCode) {
                case 60:
                    params.setOnlyNoSync(true);
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Code 12 clears the flag that code 60 sets in handleItemKey, again only when the delegate
     * does not consume the code.
     */
    public boolean handleKey(ItemSelectionFilter.Builder params, int keyCode) {
        if (!filter.handleClick(params, keyCode)) {
            switch (keyCode) {
                case 12:
                    params.setOnlyNoSync(false);
                    break;
                default:
                    return false;
            }
        }

        return true;
    }
}
