/*
 * Handles a failed price fetch by clearing its handle and the builder's prices, then retrying
 * completion.
 */
package app.cache.store;

class PricesFailedTask implements Runnable {
  final ShipDataStore owner;

  PricesFailedTask(ShipDataStore owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.priceUrlCache = null;
    owner.data.setPrices(null);
    owner.applyLoadedData();
  }
}
