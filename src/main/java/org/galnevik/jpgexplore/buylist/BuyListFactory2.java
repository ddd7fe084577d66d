/*
 * Navigation factory for the buy-list screen: every key yields a new BuyListFragment3, and the
 * entry info is parsed from the arguments as SellItemListParams.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

final class BuyListFactory2 implements org.galnevik.jpgexplore.navigation2.FragmentFactory {

    @Override
    public org.galnevik.jpgexplore.navigation2.ManagedFragment createFragment(String key) {
        return new BuyListFragment3();
    }

    @Override
    public org.galnevik.jpgexplore.navigation2.NavEntry createInfo(String key, Bundle args) {
        return org.galnevik.jpgexplore.filter.SellItemListParams.fromBundle(args);
    }
}
