package org.galnevik.jpgexplore.screen;

/**
 * Runs showError on the owner when executed. It holds no other state.
 */
class ShipRefreshTask implements Runnable {
    final StartFragment owner;

    ShipRefreshTask(StartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showError();
    }
}
