/*
 * After the ship matrix arrives, clears its pending handle, stores the ships, manufacturers and
 * name index, then lets the store build once prices are also in.
 */
package app.cache.store;

import app.constants.ShipInfoParser;

class ShipCacheLoadedTask implements Runnable {
  final ShipDataStore owner;
  final ShipInfoParser.ShipData shipsData;

  ShipCacheLoadedTask(ShipDataStore owner, ShipInfoParser.ShipData shipsData) {
    super();
    this.owner = owner;
    this.shipsData = shipsData;
  }

  @Override
  public void run() {
    owner.matrixUrlCache = null;
    owner.applyShipData(shipsData);
    owner.applyLoadedData();
  }
}
