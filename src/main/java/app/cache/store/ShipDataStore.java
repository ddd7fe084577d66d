/*
 * Loads the ship catalogue (ships, manufacturers and prices) and serves lookups from the last
 * complete snapshot. startLoad either reads the cached file or fetches the matrix and prices in
 * parallel. Their callbacks queue tasks on the scheduler; each task clears its handle, puts its
 * part into the builder and calls applyLoadedData, which builds only after both handles are null.
 * A complete build replaces the snapshot, rebuilds the name index and is written to the file; an
 * incomplete one falls back to reading the file, whose result goes through applyData. The listener
 * hears each stage under a LoadPolicy, ending with FINAL.
 */
package app.cache.store;

import app.cache.index.NameIndex;
import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;
import app.loader.CachingLoader;
import app.loader.ShipLoader;
import app.model.LoadPolicy;
import app.model.Manufacture;
import app.model.NodeSerializable;
import app.model.Ship;
import app.model.ShipRole;
import app.model.ShipStock;
import app.model.TradeItem;
import app.search.AssetLoader;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Pair;
import app.util.PairList;
import app.util.TaskScheduler;

import java.io.Closeable;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class ShipDataStore implements ShipCollection, Closeable,
    CachingLoader.MatrixCallback, CachingLoader.PricesCallback {
  static final String TAG = "L";
  private final ResultListener<File, NodeSerializable> loadCallback;
  final Logger logger;
  final TaskScheduler scheduler;
  /**
   * Handles for the pending matrix and price fetches; non-null means still running, and
   * applyLoadedData waits until both are null.
   */
  ListenerHandle<URL, String> matrixUrlCache;
  ListenerHandle<URL, String> priceUrlCache;
  /**
   * The pending file read and file write; each one blocks a second request of its kind.
   */
  ListenerHandle<File, NodeSerializable> shipsCache;
  ListenerHandle<File, Boolean> saveCache;
  private ShipCallback listener;
  /**
   * Optional; when set, it is re-initialised with each new name index and supplies fallback
   * prices.
   */
  private TileSource indexListener;
  private SlotHolder updater;
  private NameIndex index = new NameIndex();
  private AssetLoader fileStore;
  private File dataFile;
  private boolean loaded;
  private final ResultListener<File, Boolean> saveCallback;
  private final ShipStock.ShipStockFactory dataFactory;
  /**
   * The snapshot every getter reads; it starts as an empty build and changes only through
   * applyShips.
   */
  private ShipStock ships;
  private final ShipLoader hangarLoader;
  /**
   * Collects the network results for the current round; startMatrixLoad replaces it.
   */
  ShipStock.ShipStockBuilder data;

  /**
   * Builds an initial empty snapshot, so lookups return from an empty stock before any load.
   */
  public ShipDataStore(
      Logger logger,
      TaskScheduler scheduler,
      ShipStock.ShipStockFactory dataFactory,
      ShipLoader loader) {
    super();
    this.saveCallback = new ShipsSaveCallback(this);
    this.loadCallback = new SellerItemsCallback(this);
    this.logger = logger;
    this.scheduler = scheduler;
    this.dataFactory = dataFactory;
    this.data = this.dataFactory.createBuilder();
    this.ships = data.build();
    this.hangarLoader = loader;
  }

  /**
   * Handles the result of the file read: only a complete stock replaces the snapshot, and CACHE
   * then FINAL report whether it did. The file result is not saved back.
   */
  void applyData(ShipStock ships) {
    loaded = ships.isComplete();
    if (loaded) {
      applyShips(ships);
    }
    notifyPolicy(LoadPolicy.CACHE, loaded);
    notifyPolicy(LoadPolicy.FINAL, loaded);
  }

  /**
   * A loaded result is reported as onShipAdded, anything else as onShipUpdated with 0.
   */
  private void notifyPolicy(LoadPolicy policy, boolean shipLoaded) {
    if (listener != null) {
      if (shipLoaded) {
        listener.onShipAdded(policy);
      } else {
        listener.onShipUpdated(policy, 0);
      }
    }
  }

  /**
   * The name index is rebuilt here from the matrix alone, before completeness is known, and again
   * later in applyShips.
   */
  void applyShipData(ShipInfoParser.ShipData shipsData) {
    data.setShips(shipsData.ships);
    data.setManufacturers(shipsData.manufacturers);
    index = new NameIndex(shipsData.ships);
  }

  void applyMsrpData(MsrpXmlParser.MsrpData sellerData) {
    data.setPrices(sellerData.msrps);
  }

  /**
   * Returns true if a write is pending or was started, and false when no file store or data file
   * is set; a pending write is not replaced by this newer stock.
   */
  private boolean saveShipsFile(ShipStock ships) {
    if (saveCache != null) {
      return true;
    }
    if (fileStore != null && dataFile != null) {
      saveCache = fileStore.writeFile(dataFile, ships, saveCallback);
      return true;
    }
    return false;
  }

  /**
   * Besides swapping the snapshot, it clears the loader's cache and hands the new index to the
   * tile source.
   */
  private void applyShips(ShipStock ships) {
    this.ships = ships;
    index = new NameIndex(ships.getShips());
    hangarLoader.clearCache();
    if (indexListener != null) {
      indexListener.initSpecialPrices(index);
      indexListener.initModelNames(index);
      indexListener.initLoanerMatrix(index);
    }
  }

  /**
   * Called by each fetch task, it returns early until both fetches have finished. Example: prices
   * arrive first while the matrix is still pending, so nothing happens until the matrix task calls
   * in. If the build is incomplete and a file read starts, reporting FINAL is left to applyData.
   */
  final void applyLoadedData() {
    if (priceUrlCache != null || matrixUrlCache != null) {
      return;
    }
    ShipStock ships = data.build();
    loaded = ships.isComplete();
    if (loaded) {
      applyShips(ships);
      saveShipsFile(ships);
      notifyPolicy(LoadPolicy.NETWORK, true);
    } else {
      notifyPolicy(LoadPolicy.NETWORK, false);
      if (loadShipsFile()) {
        return;
      }
    }
    notifyPolicy(LoadPolicy.FINAL, loaded);
  }

  /**
   * True if a read is pending or was started; false without a file store or data file, in which
   * case applyLoadedData reports FINAL false itself.
   */
  private boolean loadShipsFile() {
    if (fileStore != null && dataFile != null) {
      if (shipsCache != null) {
        return true;
      }
      shipsCache = fileStore.loadFileObject(dataFile, dataFactory.createLoader(logger), loadCallback);
      return true;
    }
    return false;
  }

  /**
   * Starting both fetches with a new builder discards the parts from an earlier round; if either
   * fetch is still pending, nothing restarts.
   */
  private boolean startMatrixLoad() {
    if (matrixUrlCache != null || priceUrlCache != null) {
      return true;
    }
    data = dataFactory.createBuilder();
    matrixUrlCache = hangarLoader.fetchMatrix((CachingLoader.MatrixCallback) this);
    priceUrlCache = hangarLoader.fetchPrices((CachingLoader.PricesCallback) this);
    return true;
  }

  /**
   * Nulling each handle after unregistering lets a later startLoad or save begin new requests
   * instead of treating the old ones as pending.
   */
  private void cancelLoads() {
    if (matrixUrlCache != null) {
      matrixUrlCache.unregister(false);
      matrixUrlCache = null;
    }
    if (priceUrlCache != null) {
      priceUrlCache.unregister(false);
      priceUrlCache = null;
    }
    if (shipsCache != null) {
      shipsCache.unregister(false);
      shipsCache = null;
    }
    if (saveCache != null) {
      saveCache.unregister(false);
      saveCache = null;
    }
    scheduler.clear();
  }

  /**
   * Linear scan comparing URL paths; the first match wins, null if none matches. A null name
   * throws NullPointerException.
   */
  @Override
  public Ship findByPath(String name) {
    for (Pair<Integer, Ship> entry : ships.getShips()) {
      Ship ship = entry.second;
      if (name.equals(ship.getUrlPath())) {
        return ship;
      }
    }
    return null;
  }

  /**
   * Returns the target price minus the source price, so 150 and 100 give 50; null if either price
   * is unknown.
   */
  @Override
  public Double priceDifference(int fromId, int toId) {
    Double toPrice = getPriceAt(toId);
    Double fromPrice = getPriceAt(fromId);
    if (toPrice != null && fromPrice != null) {
      return toPrice - fromPrice;
    }
    return null;
  }

  /**
   * A ship is priced directly; any other role is priced as the difference from the source ship to
   * the target ship.
   */
  @Override
  public Double getPrice(TradeItem item) {
    if (item.getType() == ShipRole.SHIP) {
      return getPriceAt(item.getShipIdentifier());
    }
    return priceDifference(item.getSourceShipId(), item.getShipId());
  }

  /**
   * Keeps the order of the ids; null ids give an empty list, and unknown ids are logged and
   * skipped.
   */
  @Override
  public Collection<Ship> getShipsByIds(Collection<Integer> ids) {
    Collection<Ship> result = new ArrayList<>(ids != null ? ids.size() : 0);
    if (ids == null) {
      return result;
    }
    for (Integer id : ids) {
      Ship ship = ships.getShips().get(id);
      if (ship != null) {
        result.add(ship);
      } else {
        logger.log(LogLevel.WARNING, TAG, "Unknown ship id: " + id);
      }
    }
    return result;
  }

  public void setUpdater(SlotHolder updater) {
    this.updater = updater;
  }

  @Override
  public void setCallback(ShipCallback listener) {
    this.listener = listener;
  }

  public void setIndexListener(TileSource listener) {
    this.indexListener = listener;
  }

  @Override
  public void onShipMatrixLoaded(ShipInfoParser.ShipData shipsData) {
    scheduler.submit(new ShipCacheLoadedTask(this, shipsData));
  }

  @Override
  public void onShipPricesLoaded(MsrpXmlParser.MsrpData sellerData) {
    scheduler.submit(new PricesLoadedTask(this, sellerData));
  }

  public void setFileStore(AssetLoader fileStore) {
    this.fileStore = fileStore;
  }

  public void setDataFile(File dataFile) {
    this.dataFile = dataFile;
  }

  /**
   * The price table wins; only a missing price falls back to the tile source's special price.
   */
  @Override
  public Double getPriceAt(int id) {
    Double price = ships.getPrices().get(id);
    if (price != null) {
      return price;
    }
    return indexListener != null ? indexListener.getSpecialPrice(id) : null;
  }

  @Override
  public Ship getShip(int shipId) {
    return ships.getShips().get(shipId);
  }

  /**
   * Also resets loaded, so startLoad may run again.
   */
  @Override
  public void close() {
    cancelLoads();
    loaded = false;
  }

  @Override
  public Manufacture getManufacturer(int id) {
    return ships.getManufacturers().get(id);
  }

  @Override
  public void onShipMatrixLoadFailed(int errorCode) {
    logger.log(LogLevel.WARNING, TAG, "onShipMatrixLoadFailed: errorCode = " + errorCode);
    scheduler.submit(new ShipMatrixFailedTask(this));
  }

  @Override
  public void onShipPricesLoadFailed(int errorCode) {
    logger.log(LogLevel.WARNING, TAG, "onShipPricesLoadFailed: errorCode = " + errorCode);
    scheduler.submit(new PricesFailedTask(this));
  }

  @Override
  public NameIndex getIndex() {
    return index;
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Returns false when already loaded; otherwise true once a read or fetch is pending, or false
   * when offline with no file configured.
   */
  @Override
  public boolean startLoad() {
    if (loaded) {
      return false;
    }
    // offline: read the cached ships file instead of the network
    if (updater != null && updater.getSettings().locked) {
      return loadShipsFile();
    }
    return startMatrixLoad();
  }

  @Override
  public PairList<Ship> getShips() {
    return ships.getShips();
  }

  @Override
  public PairList<Manufacture> getManufacturers() {
    return ships.getManufacturers();
  }

  @Override
  public TileSource getTileSource() {
    return indexListener;
  }
}
