package app.cache.store;

import app.model.NodeSerializable;
import app.model.ShipStock;

class SellerItemsLoadedTask implements Runnable {
  final SellerItemsCallback owner;
  final NodeSerializable ships;

  SellerItemsLoadedTask(SellerItemsCallback owner, NodeSerializable ships) {
    super();
    this.owner = owner;
    this.ships = ships;
  }

  @Override
  public void run() {
    owner.owner.shipsCache = null;
    // The cast assumes the file loader yielded ShipStock; anything else throws ClassCastException.
    owner.owner.applyData((ShipStock) ships);
  }
}
