/*
 * Builds the start screen for navigation: every action yields a new StartFragment, and the
 * incoming bundle is wrapped as StartModeArgs whatever the action is.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.args.StartModeArgs;

final class ShipFragmentFactory implements FragmentFactory {
    @Override
    public org.galnevik.jpgexplore.navigation2.ManagedFragment createFragment(String action) {
        return new StartFragment();
    }

    @Override
    public org.galnevik.jpgexplore.navigation2.NavEntry createInfo(String action, Bundle args) {
        return new StartModeArgs(args);
    }
}
