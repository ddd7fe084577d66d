/*
 * Creates SellerItemsFragment screens for navigation: createFragment returns a new fragment for
 * any state string, and createInfo builds the navigation entry from the argument bundle via
 * ItemSelectionFilter, ignoring state too.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.filter.ItemSelectionFilter;

final class ScreenFactory implements FragmentFactory
{
    @Override
    public ManagedFragment createFragment(String state) {
        return new SellerItemsFragment();
    }

    @Override
    public NavEntry createInfo(String state, Bundle args) {
        return ItemSelectionFilter.fromBundle(args);
    }
}
