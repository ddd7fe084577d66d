/*
 * Builds the manufacturer ships screen for the navigation layer: createFragment returns a new
 * ManufacturerShipsFragment, and createInfo rebuilds its ManufacturerFilterArgs from a saved
 * bundle, both ignoring the label.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.args.ManufacturerFilterArgs;

final class SecondaryScreenFactory implements FragmentFactory {

    SecondaryScreenFactory() {
    }

    @Override
    public ManagedFragment createFragment(String label) {
        return new ManufacturerShipsFragment();
    }

    @Override
    public NavEntry createInfo(String label, Bundle savedState) {
        return new ManufacturerFilterArgs(savedState);
    }
}
