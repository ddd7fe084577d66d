/*
 * Navigation factory for the hangar items screen. It always creates a new HangarFragment, ignoring
 * the key, and rebuilds the navigation entry by reading sell-item parameters from the argument
 * bundle.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.filter.SellItemParams;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class HangarFactory implements FragmentFactory {

    @Override
    public ManagedFragment createFragment(String key) {
        return new HangarFragment();
    }

    @Override
    public NavEntry createInfo(String key, Bundle args) {
        return SellItemParams.fromBundle(args);
    }
}
