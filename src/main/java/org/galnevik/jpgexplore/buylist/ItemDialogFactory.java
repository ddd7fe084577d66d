/*
 * Navigation factory that always creates a new HangarListFragment, whatever the key, and rebuilds
 * its navigation entry as plain fragment arguments read from the bundle.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class ItemDialogFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String key) {
        return new HangarListFragment();
    }

    @Override
    public NavEntry createInfo(String key, Bundle args) {
        return FragmentArgs.fromBundle(args);
    }
}
