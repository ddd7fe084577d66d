/*
 * Builds UpgradePathSettingsFragment instances and decodes their bundle into SearchParams, the
 * type the fragment reads from its arguments; neither method uses the tag.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.filter.SearchParams;

final class UpgradePathFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String tag) {
        return new UpgradePathSettingsFragment();
    }

    @Override
    public NavEntry createInfo(String tag, Bundle bundle) {
        return SearchParams.fromBundle(bundle);
    }
}
