/*
 * Navigation factory that ignores its key, builds a new SettingsFragment on each call, and reads
 * the entry info from the Bundle through FragmentArgs.fromBundle.
 */
package org.galnevik.jpgexplore.screen;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class SettingsFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String iKey) {
        return new SettingsFragment();
    }

    @Override
    public NavEntry createInfo(String iKey, Bundle iBundle) {
        return FragmentArgs.fromBundle(iBundle);
    }
}
