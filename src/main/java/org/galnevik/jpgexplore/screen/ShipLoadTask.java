/*
 * Holds a StartFragment and a FragmentStack, both fixed at construction, and when run passes the
 * stack to the fragment's openScreen, so that call can be handed off as a Runnable.
 */
package org.galnevik.jpgexplore.screen;

class ShipLoadTask implements Runnable {
    final StartFragment owner;
    final org.galnevik.jpgexplore.navigation2.FragmentStack payload;

    ShipLoadTask(StartFragment owner, org.galnevik.jpgexplore.navigation2.FragmentStack payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        owner.openScreen(payload);
    }
}
