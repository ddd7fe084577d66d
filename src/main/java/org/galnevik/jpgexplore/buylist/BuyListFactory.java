/*
 * Navigation factory for the buy list screen. It always creates a new BuyListFragment2, whatever
 * the key, and rebuilds the navigation entry by reading ship-list parameters from the argument
 * bundle.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.filter.ShipListItemParams;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class BuyListFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String key) {
        return new BuyListFragment2();
    }

    @Override
    public NavEntry createInfo(String key, Bundle args) {
        return ShipListItemParams.fromBundle(args);
    }
}
