/*
 * Navigation factory that builds a fresh HardpointsFragment for every key and wraps the incoming
 * Bundle in a new ShipArgs as the entry's info.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.ShipArgs;

final class BundleFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String iKey) {
        // The key is not consulted, so every call yields the same screen type.
        return new HardpointsFragment();
    }

    @Override
    public NavEntry createInfo(String iKey, Bundle iBundle) {
        return new ShipArgs(iBundle);
    }
}
