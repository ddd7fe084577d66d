/*
 * Listener for the ships file write; it queues a task on the store's scheduler that clears the
 * pending save handle, logging the error code on failure.
 */
package app.cache.store;

import app.cache.loader.ResultListener;

import java.io.File;

class ShipsSaveCallback implements ResultListener<File, Boolean> {
  final ShipDataStore owner;

  ShipsSaveCallback(ShipDataStore owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onFailure(File file, int errorCode) {
    owner.scheduler.submit(new ShipsSaveFailedTask(this, errorCode));
  }

  @Override
  public void onSuccess(File file, Boolean status) {
    owner.scheduler.submit(new ShipsSaveDoneTask(this));
  }
}
