/*
 * After a failed file read, clears the pending load handle and applies whatever the store's
 * builder currently holds.
 */
package app.cache.store;

class SellerItemsFailedTask implements Runnable {
  final SellerItemsCallback owner;

  SellerItemsFailedTask(SellerItemsCallback owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.owner.shipsCache = null;
    owner.owner.applyData(owner.owner.data.build());
  }
}
