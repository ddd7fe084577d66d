package app.collect.slot;

import app.model.TradeItem;

/**
 * Receives every item that a SlotArray is tested with.
 */
public interface Slot {
    void put(TradeItem item);
}
