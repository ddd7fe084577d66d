/*
 * Supplies the seller list screen to navigation. createFragment returns a new SellerListFragment
 * whatever the request type, and createInfo reads that screen's CountryFilter entry from the given
 * bundle.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.filter.CountryFilter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

/**
 * Internal {@link FragmentFactory} for {@link SellerListFragment}
 */
final class SellerItemsFactory implements FragmentFactory {

    @Override
    public ManagedFragment createFragment(String requestType) {
        return new SellerListFragment();
    }

    @Override
    public NavEntry createInfo(String requestType, Bundle content) {
        return CountryFilter.fromBundle(content);
    }
}
