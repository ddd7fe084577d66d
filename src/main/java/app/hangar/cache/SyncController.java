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

    interface StateListener {
        void onProgress(SyncState state, int percent);
    }

    interface StateChangeListener {
        /**
         * Receives the state before and after each change.
         */
        void onStateChanged(SyncState oldState, SyncState newState);
    }

    interface ReadyCheck {
        boolean isReady();
    }

    SyncState getSyncState();

    boolean isBusy();

    boolean hasPendingChanges();

    int getSize();

    int countForShip(TradeItem ship, boolean inverse);

    int sumByIds(Set<Integer> ids);

    int getSelectedCount();

    Loadout getSortOrder();

    SellItem getShipById(int id);

    boolean addShipRecord(ShipLoader.ShipRecord loadout);

    /**
     * Ratio and amount are boxed, so callers can pass null for either.
     */
    boolean updateShip(TradeItem item, Double ratio, Integer amount);

    boolean isOwned(TradeItem item);

    List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> ordering);

    void setReadyCheck(ReadyCheck readyCheck);

    void addStateChangeListener(StateChangeListener listener);

    void removeStateChangeListener(StateChangeListener listener);

    int getTotalCount();

    int countByIdsInverse(Set<Integer> ids);

    /**
     * The boxed return type allows null.
     */
    Double getShipRatio(TradeItem record);

    int countByIds(Set<Integer> ids);

    int getPendingCount();

    int countMatching(Set<Integer> ids);

    int countByIdsWeighted(Set<Integer> ids, double threshold, boolean includeExact);

    int countExcluded(Set<Integer> ids);

    /**
     * minCount is a double while maxCount is an int.
     */
    boolean isWithinRange(int index, double minCount, int maxCount);
}
