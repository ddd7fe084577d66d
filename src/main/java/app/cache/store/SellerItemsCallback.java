/*
 * Listener for reading the cached ships file; both outcomes become tasks on the owning store's
 * scheduler, which apply either the loaded stock or a fallback build.
 */
package app.cache.store;

import app.cache.loader.ResultListener;
import app.model.NodeSerializable;

import java.io.File;

class SellerItemsCallback implements ResultListener<File, NodeSerializable> {
  final ShipDataStore owner;

  SellerItemsCallback(ShipDataStore owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onFailure(File file, int errorCode) {
    owner.scheduler.submit(new SellerItemsFailedTask(this));
  }

  @Override
  public void onSuccess(File file, NodeSerializable ships) {
    owner.scheduler.submit(new SellerItemsLoadedTask(this, ships));
  }
}
