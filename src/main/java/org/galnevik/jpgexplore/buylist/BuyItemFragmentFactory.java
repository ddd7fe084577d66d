/*
 * Builds a BuyItemFragment for navigation and turns a saved bundle into a BuyItemParams entry, the
 * same type the fragment reads from its arguments; neither method uses the tag.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.filter.BuyItemParams;

final class BuyItemFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String tag) {
        return new BuyItemFragment();
    }

    @Override
    public NavEntry createInfo(String tag, Bundle bundle) {
        return BuyItemParams.fromBundle(bundle);
    }
}
