/*
 * Declares operations on a navigation stack addressed by factory class names: pushing entries,
 * attaching a fragment stack, popping to a named state, and removing entries by name or by
 * activity. Each push, attach, pop and remove operation reports its outcome as a boolean.
 */
package org.galnevik.jpgexplore.navigation2;

import androidx.fragment.app.FragmentActivity;

import android.os.Bundle;

public interface Navigator {
    FragmentStack findEntry(FragmentActivity fragmentManager);

    Persistable getEntryAt(int position);

    FragmentFactory getTop();

    boolean push(FragmentActivity fragmentManager, String factoryClass, Bundle arguments, int tag);

    boolean pushEntry(FragmentActivity fragmentManager, String factoryClass, NavEntry entry);

    boolean attach(FragmentActivity fragmentManager, FragmentStack stack);

    boolean popTo(String state);

    boolean attachNamed(String factoryName, NavEntry entry);

    boolean removeNamed(String factoryName);

    boolean remove(FragmentActivity fragmentManager);
}
