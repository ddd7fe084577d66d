package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

/**
 * Each mutating operation returns a boolean result for the caller to check instead of returning
 * the affected entry.
 */
public interface Navigator {
    FragmentStack findEntry(androidx.fragment.app.k fragmentManager);

    Persistable getEntryAt(int position);

    FragmentFactory getTop();

    boolean push(androidx.fragment.app.k fragmentManager, String factoryClass, Bundle arguments, int tag);

    boolean pushEntry(androidx.fragment.app.k fragmentManager, String factoryClass, NavEntry entry);

    boolean attach(androidx.fragment.app.k fragmentManager, FragmentStack stack);

    boolean popTo(String state);

    boolean attachNamed(String factoryName, NavEntry entry);

    boolean removeNamed(String factoryName);

    boolean remove(androidx.fragment.app.k fragmentManager);
}
