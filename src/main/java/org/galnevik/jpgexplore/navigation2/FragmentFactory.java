/*
 * Builds fragments and their navigation entries for a given action string.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

public interface FragmentFactory {
    ManagedFragment createFragment(String action);

    NavEntry createInfo(String action, Bundle params);
}
