/*
 * Repeats a spinner selection later, when posted by ShipUpgradeViewHolder.selectShip; position
 * holds the ship id that method received.
 */
package org.galnevik.jpgexplore.ui.upgrade;

class SelectRunnable implements Runnable {
    final ShipUpgradeViewHolder owner;
    final int position;

    SelectRunnable(ShipUpgradeViewHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.shipSpinner.selectById(position);
    }
}
