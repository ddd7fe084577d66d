/*
 * Keeps the seller's own items in an ItemIndex2 and edits them on request: adding pledge ids,
 * setting counts and prices, and undoing or reverting changes. The index is replaced wholesale
 * when items are read from a file or fetched remotely. Load and save share one guard, so only one
 * of them runs at a time, while sync has a guard of its own. Remote results reach onSuccess and
 * onFailure, which only queue them on the scheduler as tasks; the package-private on... methods
 * clear the matching handle and notify the listener set through the matching setter. queryShips
 * filters and orders items through a SourceQuery over an adapter of this object.
 */
package app.cache.store;

import androidx.collection.ArraySet;
import app.cache.index.ItemIndex2;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.collect.order.Ordering;
import app.data.filter.CompositeFilter;
import app.loader.RemoteLoaders;
import app.model.IdSetProvider;
import app.model.ItemIdProvider;
import app.model.ItemSource;
import app.model.NodeSerializable;
import app.model.PriceProvider;
import app.model.SellItem;
import app.model.SellItemList;
import app.model.TradeItem;
import app.remote.source.AccessTokenSource;
import app.search.AssetLoader;
import app.source.Source;
import app.source.SourceQuery;
import app.util.CollectionUtils;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.SetUtil;
import app.util.TaskScheduler;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class SellerItemsManager implements ItemCountStore, ResultListener<String, SellItemList> {
    private static final String TAG = "A";
    private final Logger logger;
    private final ShipCollection shipCollection;
    private final SourceQuery<SellItem> sourceQuery;
    final TaskScheduler scheduler;
    /**
     * Replaced by a fresh index on file load and on remote sync; it is package-private and
     * non-final, so other code in the package can reach the current instance.
     */
    ItemIndex2 index;
    /**
     * Set once the file has been read or found missing; onHangarLoaded does not change it.
     */
    private boolean loaded;
    private RemoteLoaders matrixLoader;
    /**
     * Non-null while a remote fetch runs; sync refuses to start another until it is cleared.
     */
    private ListenerHandle<String, SellItemList> hangarLoadTask;
    private CompletionCallback shipsListener;
    /**
     * shipsLoadTask and saveTask together guard load and save: while either is non-null, both
     * return false.
     */
    private ListenerHandle<File, NodeSerializable> shipsLoadTask;
    private ProgressCallback saveListener;
    private ListenerHandle<File, Boolean> saveTask;
    private ResultCallback hangarListener;

    /**
     * Adapter over this manager from which sourceQuery reads items.
     */
    private final Source<SellItem> shipsCallback = new ItemCollectionAdapter(this);

    private AssetLoader fileStore;

    public SellerItemsManager(
            Logger logger,
            ShipCollection shipCollection,
            TaskScheduler scheduler) {
        this.logger = logger;
        this.shipCollection = shipCollection;
        sourceQuery = new SourceQuery<>(shipsCallback);
        index = new ItemIndex2(logger);
        this.scheduler = scheduler;
    }

    /**
     * Walks the ids in set iteration order and returns the first id's first indexed item whose
     * sell price equals value; a null value accepts any indexed item. updateShip uses it to pick
     * an existing item to attach new pledges to.
     */
    private SellItem findShipByPrice(Set<Integer> inputIds, Double value) {
        for (Integer id : inputIds) {
            SellItem item = index.getFirst(id);
            if (item != null && (value == null || value == item.getSellPrice())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects the ids that have an index entry (matchLoaded true) or lack one (false). Returns
     * null rather than an empty set when none match, so callers check for both.
     */
    private Set<Integer> filterLoaded(Set<Integer> input, boolean matchLoaded) {
        Set<Integer> ids = null;
        for (Integer id : input) {
            if ((index.getFirst(id) != null) == matchLoaded) {
                if (ids == null) {
                    ids = new ArraySet<>();
                }
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Clears the load handle so load and save are accepted again, then reports the error code.
     */
    void onShipsLoadFailed(File key, int error) {
        shipsLoadTask = null;
        if (shipsListener != null) {
            shipsListener.onLoadFailed(error);
        }
    }

    /**
     * Builds a new index from the file's items, replacing the old one and any edits in it, and
     * marks the manager loaded.
     */
    void onShipsLoaded(File key, SellItemList list) {
        loaded = true;
        index = new ItemIndex2(logger, shipCollection, list.getItems());
        shipsLoadTask = null;
        if (shipsListener != null) {
            shipsListener.onCompleted();
        }
    }

    /**
     * Logs the outcome and clears the save handle; the listener hears onSaved whatever the status
     * flag says.
     */
    void onSellerItemsSaved(File key, boolean success) {
        logger.log(LogLevel.INFO, TAG, "save seller items complete: " + key + " with status: " + success);
        saveTask = null;
        if (saveListener != null) {
            saveListener.onSaved();
        }
    }

    /**
     * Counts the ids whose bucket is non-empty when matchLoaded is true, or empty when it is
     * false. Example: ids {1,2,3} with only 2 indexed give 1 for true and 2 for false.
     */
    private int countLoaded(Set<Integer> input, boolean matchLoaded) {
        int count = 0;
        for (Integer id : input) {
            if (CollectionUtils.isEmpty(index.getBucket(id)) != matchLoaded) {
                ++count;
            }
        }
        return count;
    }

    void onSellerItemsSaveFailed(File key, int error) {
        logger.log(LogLevel.ERROR, TAG, "save hangar items failed: " + key + " with error code: " + error);
        saveTask = null;
        if (saveListener != null) {
            saveListener.onSaveFailed(error);
        }
    }

    /**
     * Clears the sync handle so sync can run again, then reports the error.
     */
    void onHangarLoadFailed(String key, int error) {
        hangarLoadTask = null;
        if (hangarListener != null) {
            hangarListener.onSyncFailed(error);
        }
    }

    /**
     * Replaces the index with the fetched items and passes the list's owner to the listener;
     * unlike onShipsLoaded, it leaves the loaded flag unchanged.
     */
    void onHangarLoaded(String key, SellItemList list) {
        hangarLoadTask = null;
        index = new ItemIndex2(logger, shipCollection, list.getItems());
        if (hangarListener != null) {
            hangarListener.onResult(list.getOwner());
        }
    }

    /**
     * Returns the sell price of the first item in the first non-empty bucket, in set iteration
     * order, or null when none of the ids is indexed.
     */
    private Double findFirstPrice(Set<Integer> input) {
        for (Integer id : input) {
            List<SellItem> bucket = index.getBucket(id);
            if (!CollectionUtils.isEmpty(bucket)) {
                return bucket.get(0).getSellPrice();
            }
        }
        return null;
    }

    /**
     * Returns 0 without touching the index when the trade item has no positive sell price or no
     * ids; otherwise it counts through countLoaded.
     */
    @Override
    public int countForShip(TradeItem tradeItem, boolean matchLoaded) {
        int count = 0;
        double sellPrice = tradeItem.getSellPrice();
        if (sellPrice > 0) {
            Set<Integer> ids = tradeItem.getIds();
            if (ids != null) {
                count = countLoaded(ids, matchLoaded);
            }
        }
        return count;
    }

    /**
     * A null set undoes every add in the index, otherwise only the adds for the given ids; returns
     * the count the index reports.
     */
    @Override
    public int undoAdds(Set<Integer> input) {
        if (input != null) {
            return index.undoAdds(input);
        }
        return index.undoAllAdds();
    }

    @Override
    public int shiftPrices(Set<Integer> ids, double delta, PriceProvider priceProvider) {
        return index.shiftPrices(ids, delta, priceProvider);
    }

    @Override
    public int removeMissingPledges(Set<Integer> ids, IdSetProvider idSetProvider) {
        return index.removePledges(ids, idSetProvider);
    }

    @Override
    public SellItem getShipById(int id) {
        return index.getById(id);
    }

    /**
     * Null when the trade item is unpriced, has no ids, or has none of its ids indexed.
     */
    @Override
    public Double getSellPrice(TradeItem tradeItem) {
        Double value = null;
        double sellPrice = tradeItem.getSellPrice();
        if (sellPrice > 0) {
            Set<Integer> ids = tradeItem.getIds();
            if (ids != null) {
                value = findFirstPrice(ids);
            }
        }
        return value;
    }

    @Override
    public List<SellItem> queryShips(CompositeFilter<SellItem> filter, Ordering<SellItem> ordering) {
        return sourceQuery.query(filter, ordering);
    }

    @Override
    public void setCompletionCallback(CompletionCallback listener) {
        shipsListener = listener;
    }

    @Override
    public void setProgressCallback(ProgressCallback listener) {
        saveListener = listener;
    }

    @Override
    public void setResultCallback(ResultCallback listener) {
        hangarListener = listener;
    }

    public void setMatrixLoader(RemoteLoaders matrixLoader) {
        this.matrixLoader = matrixLoader;
    }

    public void setFileStore(AssetLoader fileStore) {
        this.fileStore = fileStore;
    }

    /**
     * Remote results are not handled here; they are queued on the scheduler as tasks.
     */
    @Override
    public void onFailure(String key, int errorCode) {
        scheduler.submit(new ItemErrorTask(this, key, errorCode));
    }

    @Override
    public void onSuccess(String key, SellItemList value) {
        scheduler.submit(new ItemUpdateTask(this, key, value));
    }

    /**
     * Rejects a non-positive quantity or price, and an unknown id, with false; otherwise sets the
     * pledge count and the price and returns true if either call returned true.
     */
    @Override
    public boolean updateById(int identifier, double price, int quantity) {
        if (quantity <= 0 || price <= 0) {
            return false;
        }
        SellItem item = index.getById(identifier);
        if (item != null) {
            boolean status = index.setPledgeCount(item, quantity);
            // Uses a non-short-circuit |=, so the price is set even when setPledgeCount already
            // returned true.
            status |= item.setSellPrice(price);
            return status;
        }
        return false;
    }

    /**
     * Attaches the trade item's ids that are not yet indexed to a seller item. A null quantity
     * takes all such ids, and a quantity larger than their number fails. The ids go to an existing
     * item found by findShipByPrice over all of the trade item's ids; if none matches, a new
     * SELLER_ITEMS item is built under a freshly allocated key. Example: ids {1,2,3}, only 1
     * indexed, no value and no quantity: inputIds is {2,3}, quantity becomes 2, and both ids are
     * added to the item found for 1.
     */
    @Override
    public boolean updateShip(TradeItem tradeItem, String owner, Double value, Integer quantity) {
        Set<Integer> input = tradeItem.getIds();
        if (input == null || input.isEmpty()) {
            return false;
        }
        // A null value or quantity means unspecified; only a given non-positive one is rejected.
        if (value != null && value <= 0 || quantity != null && quantity <= 0) {
            return false;
        }
        Set<Integer> inputIds = filterLoaded(input, false);
        if (inputIds == null || inputIds.isEmpty()) {
            return false;
        }
        if (quantity == null) {
            quantity = inputIds.size();
        } else {
            if (quantity > inputIds.size()) {
                return false;
            }
        }
        // Which ids are taken depends on firstN and on the set's iteration order.
        Set<Integer> ids = SetUtil.firstN(inputIds, quantity);
        SellItem tagItem = findShipByPrice(input, value);
        if (tagItem != null) {
            index.addPledges(tagItem, ids);
        } else {
            try {
                TradeItem.TradeItemBuilder builder =
                        new TradeItem.TradeItemBuilder(ItemSource.SELLER_ITEMS, owner);
                builder.copyFrom(tradeItem);
                builder.setIds(ids);
                builder.setQuantity(quantity);
                if (value != null) {
                    builder.setSellPrice(value);
                }
                TradeItem item = builder.build();
                // A FormatException from either builder is logged and returns false before
                // index.add is reached.
                int key = index.allocateId();
                SellItem.SellItemBuilder itemBuilder =
                        new SellItem.SellItemBuilder(item, key, true);
                index.add(itemBuilder.build());
            } catch (FormatException e) {
                logger.log(LogLevel.ERROR, TAG, "Failed build seller item info from: " + tradeItem, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false while a load or save is pending. A missing file counts as loaded with no items
     * and completes at once, calling the listener before returning; otherwise the read is started,
     * and true means only that it began.
     */
    @Override
    public boolean load(File shipIndexFile) {
        if (shipsLoadTask != null || saveTask != null) {
            return false;
        }
        if (!shipIndexFile.exists()) {
            loaded = true;
            if (shipsListener != null) {
                shipsListener.onCompleted();
            }
            return true;
        }
        shipsLoadTask = fileStore.loadFileObject(shipIndexFile,
                new SellItemList.SellItemListParser(logger), new FileLoadListener(this));
        return true;
    }

    /**
     * Allows one fetch at a time; the current index and the ship collection's name index go with
     * the request, and this object receives the result.
     */
    @Override
    public boolean sync(String sessionId, String owner, AccessTokenSource tokenSource, ItemIdProvider idProvider) {
        if (hangarLoadTask != null) {
            return false;
        }
        hangarLoadTask = matrixLoader.fetchItems(
                sessionId, owner, tokenSource, idProvider, index, shipCollection.getIndex(), this);
        return true;
    }

    /**
     * A null set reverts every change, otherwise only the changes for those ids.
     */
    @Override
    public int revertChanges(Set<Integer> input) {
        if (input != null) {
            return index.revertChanges(input);
        }
        return index.revertAllChanges();
    }

    /**
     * Shares load's guard, so a write never overlaps a read. Writes a snapshot of index.values()
     * with a null owner and returns true once the write is queued, not when it succeeds.
     */
    @Override
    public boolean save(File shipIndexFile) {
        if (shipsLoadTask != null || saveTask != null) {
            return false;
        }
        SellItemList data = new SellItemList(index.values(), null);
        saveTask = fileStore.writeFile(shipIndexFile, data, new FlagListener(this));
        return true;
    }

    /**
     * Follows the same rule as undoAdds: null undoes every delete, otherwise only those ids.
     */
    @Override
    public int undoDeletes(Set<Integer> ids) {
        if (ids != null) {
            return index.undoDeletes(ids);
        }
        return index.undoAllDeletes();
    }

    @Override
    public int deleteItems(Set<Integer> ids) {
        return index.deleteItems(ids);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
