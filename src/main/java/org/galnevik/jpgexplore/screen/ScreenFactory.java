/*
 * Builds the ship info screen for the navigation layer: createFragment returns a new
 * BasicShipInfoFragment, and createInfo rebuilds its ShipArgs from a saved bundle, both ignoring
 * the label.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.ShipArgs;

final class ScreenFactory implements FragmentFactory {

    ScreenFactory() {
    }

    @Override
    public ManagedFragment createFragment(String label) {
        return new BasicShipInfoFragment();
    }

    @Override
    public NavEntry createInfo(String label, Bundle savedState) {
        return new ShipArgs(savedState);
    }
}
