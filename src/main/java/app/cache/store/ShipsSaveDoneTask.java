/*
 * Clears the pending save handle, so saveShipsFile may start a new write.
 */
package app.cache.store;

class ShipsSaveDoneTask implements Runnable {
  final ShipsSaveCallback owner;

  ShipsSaveDoneTask(ShipsSaveCallback owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.owner.saveCache = null;
  }
}
