package app.hangar.cache;

import app.model.IdSetProvider;
import app.model.IndexMapper;
import app.model.ItemIdProvider;
import app.model.ItemStats;
import app.model.TradeItem;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * Imports hangar data and answers queries about the imported items and the selected and flagged
 * hangars.
 */
public interface HangarApi {

    /**
     * Outcome of a hangar import.
     */
    enum ImportResult {
        /**
         * importHangar returns this only after the items have been added to the store.
         */
        COMPLETE,
        /**
         * importHangar checks for missing or empty data first, before the name.
         */
        ERROR_NO_DATA,
        ERROR_NO_HANGAR_NAME,
        ERROR_INVALID_HANGAR_NAME,
        /**
         * One of the JSON documents failed to parse. Nothing is changed in the store, even when
         * overwrite was requested.
         */
        ERROR_WRONG_DATA
    }

    /**
     * Defines selection filters for ship counters
     */
    enum ShipScope {
        /**
         * Items of all owners
         */
        ALL,
        /**
         * Items of flagged owners only
         */
        OWN_ONLY,
        /**
         * Items of owners that are not flagged
         */
        OTHER_ONLY
    }

    /**
     * Callback for the result of a hangar conversion.
     */
    interface ConvertCallback {
        /**
         * HangarManager calls this on its executor and holds the callback weakly, so an
         * unreachable callback is never called. Source and dest are the names given with the
         * request.
         */
        void onConverted(boolean success, String source, String dest);
    }

    /**
     * Callback for file deletion operations.
     */
    interface CleanupCallback {
        /**
         * Success is true only when no removal failed. removedItems is the whole requested
         * collection, including names whose removal failed.
         */
        void onCleaned(boolean success, Collection<String> removedItems);
    }

    /**
     * Callback for the result of renaming a hangar.
     */
    interface FileMoveCallback {
        /**
         * HangarManager calls this on its executor. By the time a successful result arrives, the
         * selected and flagged sets already hold the new name.
         */
        void onMoved(boolean success, String source, String dest);
    }

    /**
     * Parses the given hangar JSON documents and adds their items to the store under the given
     * name.
     *
     * @param jsonData The hangar data in JSON format.
     * @param fileName The hangar name.
     * @param deleteData If true, the items already stored under that name are removed first.
     * @return The outcome of the import.
     */
    ImportResult importHangar(String[] jsonData, String fileName, boolean deleteData);

    /**
     * Creates a provider of the ids of a sell item for which no flagged owner holds a matching
     * item.
     */
    IdSetProvider createIdFilter();

    /**
     * Creates a counter of the item ids per slot, limited to the owners of the given scope.
     *
     * @param limitByShips Specifies how to filter by owner.
     * @return The counter, or null if the index has no items or the scope is OWN_ONLY and no
     * owner is flagged.
     */
    IndexMapper createScopedCounter(ShipScope limitByShips);

    /**
     * Returns the file of the named hangar.
     *
     * @param dataName The name of the hangar.
     */
    File getHangarFile(String dataName);

    /**
     * Submits a request to rename an imported hangar.
     *
     * @param oldName The name of the hangar to be replaced.
     * @param newName The new name of the hangar.
     * @param callback The callback that will capture the result of the renaming operation. If
     * successful, the old name is replaced with the new name in the selected and flagged sets.
     */
    void moveHangarFile(String oldName, String newName, FileMoveCallback callback);

    /**
     * Adds a known hangar to or removes it from the selected set.
     *
     * @param name The name of the hangar.
     * @param enabled Whether the hangar is selected.
     */
    void setSelected(String name, boolean enabled);

    /**
     * Removes the items of the given hangars. Afterwards names no longer known are dropped from
     * the selected and flagged sets and the callback is notified through the executor.
     *
     * @param ownerNames The hangar names to clean up.
     * @param callback The callback to notify when the cleanup has completed.
     */
    void cleanupFiles(Collection<String> ownerNames, CleanupCallback callback);

    /**
     * Finds if a matching item with a quantity belongs to a flagged owner.
     *
     * @param upgradeItem The item to match.
     * @return True if such an item exists.
     */
    boolean isSelectedForUpgrade(TradeItem upgradeItem);

    /**
     * Counts the items of the named hangar by flag and type into the stats builder.
     *
     * @param itemKey The name of the hangar.
     * @param stats The stats builder to fill.
     * @return True if the hangar is known, false otherwise.
     */
    boolean fillShipStats(String itemKey, ItemStats.ItemStatsBuilder stats);

    /**
     * Sends the items of a hangar for conversion under a new name.
     *
     * @param sourceParticipant The name of the hangar to convert.
     * @param destParticipant The new name.
     * @return True if the hangar is known and the request was sent.
     */
    boolean convertHangar(String sourceParticipant, String destParticipant, ConvertCallback callback);

    /**
     * Sums the quantities of matching items held by flagged owners.
     *
     * @param upgradeItem The item to match.
     * @return The summed quantity.
     */
    int countSelectedShips(TradeItem upgradeItem);

    /**
     * Returns the selected hangar names.
     */
    Set<String> getOwnedShips();

    /**
     * Adds a known hangar to or removes it from the flagged set.
     *
     * @param user The name of the hangar.
     * @param enabled Whether the hangar is flagged.
     */
    void setShipFlag(String user, boolean enabled);

    /**
     * Returns the flagged hangar names.
     */
    Set<String> getSecondaryShips();

    /**
     * Creates a provider of the ids that flagged owners hold for items matching a given item.
     */
    ItemIdProvider createUpgradeIdFilter();

    /**
     * Collects a list of loaded hangar names.
     *
     * @return A set of names of imported hangars.
     */
    Set<String> getHangarNames();
}
