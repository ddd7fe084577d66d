/*
 * Builds the spec comparison screen: every action yields a new SpecCompareFragment, and the
 * incoming bundle is wrapped as ShipIdListArgs regardless of the action.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.args.ShipIdListArgs;

final class SpecCompareFragmentFactory implements FragmentFactory {
    @Override
    public org.galnevik.jpgexplore.navigation2.ManagedFragment createFragment(String action) {
        return new SpecCompareFragment();
    }

    @Override
    public org.galnevik.jpgexplore.navigation2.NavEntry createInfo(String action, Bundle args) {
        return new ShipIdListArgs(args);
    }
}
