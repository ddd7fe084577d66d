/*
 * Wraps a fragment's argument Bundle as a navigation entry. The entry id is kept inside the bundle
 * under "fragmentId", so it travels wherever the arguments go, while the stack index lives only in
 * a field and is not part of the bundle. matches accepts every other entry, so a plain
 * FragmentArgs counts as equal to whatever it is compared with.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

public class FragmentArgs implements NavEntry {
    protected final Bundle bundle;
    private int stackIndex;

    public static FragmentArgs fromBundle(Bundle bundle) {
        return bundle != null ? new FragmentArgs(bundle) : null;
    }

    protected FragmentArgs() {
        bundle = new Bundle();
    }

    protected FragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    public static FragmentArgs create() {
        return new FragmentArgs();
    }

    @Override
    public int getId() {
        // -1 means no id has been assigned yet; ManagedFragment and FragmentStack.findById treat
        // it the same way.
        return bundle.getInt("fragmentId", -1);
    }

    @Override
    public void setId(int id) {
        bundle.putInt("fragmentId", id);
    }

    @Override
    public boolean matches(NavEntry other) {
        return true;
    }

    @Override
    public final Bundle getArguments() {
        return bundle;
    }

    @Override
    public void destroy() {
    }

    @Override
    public final void setState(int stackIndex) {
        this.stackIndex = stackIndex;
    }

    @Override
    public final int getState() {
        return stackIndex;
    }
}
