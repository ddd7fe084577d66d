/*
 * Navigation factory for the market page: every key yields a new BuyListFragment, and the entry
 * info is parsed from the arguments as SearchParams.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

final class MarketPageFactory implements org.galnevik.jpgexplore.navigation2.FragmentFactory {

    @Override
    public org.galnevik.jpgexplore.navigation2.ManagedFragment createFragment(String key) {
        return new BuyListFragment();
    }

    @Override
    public org.galnevik.jpgexplore.navigation2.NavEntry createInfo(String key, Bundle args) {
        return org.galnevik.jpgexplore.filter.SearchParams.fromBundle(args);
    }
}
