/*
 * Navigation factory that ignores its key, builds a new Ship3dFragment on each call, and wraps the
 * incoming Bundle in a new ShipModelArgs as the entry's info.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.ShipModelArgs;

final class Ship3dFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String iKey) {
        return new Ship3dFragment();
    }

    @Override
    public NavEntry createInfo(String iKey, Bundle iBundle) {
        return new ShipModelArgs(iBundle);
    }
}
