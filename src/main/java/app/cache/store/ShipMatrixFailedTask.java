/*
 * After a failed matrix fetch, clears its handle and empties ships and manufacturers in the
 * builder, so the next build is made without them.
 */
package app.cache.store;

import app.model.Manufacture;
import app.util.EditableList;

class ShipMatrixFailedTask implements Runnable {
  final ShipDataStore owner;

  ShipMatrixFailedTask(ShipDataStore owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.matrixUrlCache = null;
    owner.data.setShips(null);
    owner.data.setManufacturers((EditableList<Manufacture>) null);
    owner.applyLoadedData();
  }
}
