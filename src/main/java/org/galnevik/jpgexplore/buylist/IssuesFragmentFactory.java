/*
 * Builds IssuesReportFragment instances and decodes their bundle as plain FragmentArgs rather than
 * a screen-specific params type; neither method uses the tag argument.
 */
package org.galnevik.jpgexplore.buylist;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.ManagedFragment;
import org.galnevik.jpgexplore.navigation2.NavEntry;

final class IssuesFragmentFactory implements FragmentFactory {
    @Override
    public ManagedFragment createFragment(String tag) {
        return new IssuesReportFragment();
    }

    @Override
    public NavEntry createInfo(String tag, Bundle bundle) {
        return FragmentArgs.fromBundle(bundle);
    }
}
