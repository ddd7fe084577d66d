/*
 * Supplies the seller profile screen to navigation. createFragment returns a new
 * SellerProfileFragment whatever the request type, and createInfo reads its SellerFilter entry
 * from the given bundle.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.filter.SellerFilter;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

/**
 * Internal {@link FragmentFactory} for {@link SellerProfileFragment}
 */
final class SellerProfileFactory implements FragmentFactory {

    @Override
    public ManagedFragment createFragment(String requestType) {
        return new SellerProfileFragment();
    }

    @Override
    public NavEntry createInfo(String requestType, Bundle content) {
        return SellerFilter.fromBundle(content);
    }
}
