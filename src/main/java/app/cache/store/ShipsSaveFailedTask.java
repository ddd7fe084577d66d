package app.cache.store;

import app.util.LogLevel;

/**
 * Clears the pending save handle after a failed write and logs the error code; nothing is retried.
 */
class ShipsSaveFailedTask implements Runnable {
  final ShipsSaveCallback owner;
  final int errorCode;

  ShipsSaveFailedTask(ShipsSaveCallback owner, int errorCode) {
    super();
    this.owner = owner;
    this.errorCode = errorCode;
  }

  @Override
  public void run() {
    owner.owner.saveCache = null;
    owner.owner.logger.log(LogLevel.ERROR, ShipDataStore.TAG,
        "Failed save ships data. Error code: " + errorCode);
  }
}
