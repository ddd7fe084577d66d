/*
 * Declares a sync controller that reports a SyncState, starts syncs and signs in. It edits sell
 * items by id sets or for all items: deletes, undoes adds and deletes, reverts changes, shifts
 * prices and removes missing pledges. It also queries items with a filter and ordering and
 * registers state-change listeners. Most bulk operations return an int, and updates report success
 * as a boolean.
 */
package app.hangar.cache;

import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.model.Loadout;
import app.model.SellItem;
import app.model.TradeItem;

import java.util.List;
import java.util.Set;

public interface SyncController {
    /**
     * The state reported by getSyncState().
     */
    enum SyncState {
        IDLE,
        LOADING,
        SAVING,
        SYNC
    }

    /**
     * Receives a state together with a percentage.
     */
    interface StateListener {
        void onProgress(SyncState state, int percent);
    }

    /**
     * Receives both the previous and the new state on each transition.
     */
    interface StateChangeListener {
        void onStateChanged(SyncState oldState, SyncState newState);
    }

    interface ReadyCheck {
        boolean isReady();
    }

    SyncState getSyncState();

    boolean startSync();

    boolean isSignedIn();

    int removeAllMissingPledges();

    int countForShip(TradeItem ship, boolean inverse);

    int deleteItems(Set<Integer> ids);

    int undoAllAdds();

    Loadout getSyncResult();

    SellItem getShipById(int id);

    boolean addShipRecord(ShipLoader.ShipRecord loadout);

    boolean updateShip(TradeItem item, Double ratio, Integer amount);

    boolean isOwned(TradeItem item);

    List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> ordering);

    void setReadyCheck(ReadyCheck readyCheck);

    void addStateChangeListener(StateChangeListener listener);

    void removeStateChangeListener(StateChangeListener listener);

    int revertAllChanges();

    int revertChanges(Set<Integer> ids);

    Double getSellPrice(TradeItem record);

    int undoAdds(Set<Integer> ids);

    int undoAllDeletes();

    int undoDeletes(Set<Integer> ids);

    int shiftPrices(Set<Integer> ids, double delta, boolean relative);

    int removeMissingPledges(Set<Integer> ids);

    /**
     * price is a double while count is an int.
     */
    boolean updateItem(int itemId, double price, int count);
}
