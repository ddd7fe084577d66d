/*
 * Runs after prices arrive: clears the pending price handle, copies the parsed prices into the
 * store's builder, then lets the store build once the matrix is in.
 */
package app.cache.store;

import app.constants.MsrpXmlParser;

class PricesLoadedTask implements Runnable {
  final ShipDataStore owner;
  final MsrpXmlParser.MsrpData sellerData;

  PricesLoadedTask(ShipDataStore owner, MsrpXmlParser.MsrpData sellerData) {
    super();
    this.owner = owner;
    this.sellerData = sellerData;
  }

  @Override
  public void run() {
    owner.priceUrlCache = null;
    owner.applyMsrpData(sellerData);
    owner.applyLoadedData();
  }
}
