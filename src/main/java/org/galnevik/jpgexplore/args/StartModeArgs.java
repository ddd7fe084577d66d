/*
 * Carries a single integer start mode in a navigation Bundle. The builder, the getter and the
 * absent-key case all default to 0, so building never fails and an unset builder reads back as 0.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class StartModeArgs extends FragmentArgs {
    public StartModeArgs(Bundle bundle) {
        super(bundle);
    }

    protected StartModeArgs(StartModeArgsBuilder b) {
        bundle.putInt("startMode", b.startMode);
    }

    public static StartModeArgs fromBundle(Bundle bundle) {
        return bundle != null ? new StartModeArgs(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry entry) {
        boolean same = super.matches(entry);

        if (same && entry instanceof StartModeArgs) {
            StartModeArgs sma = (StartModeArgs) entry;
            // No value counts as invalid, so any two entries with equal start modes match once the
            // base comparison passes.
            same = getStartMode() == sma.getStartMode();
        } else {
            same = false;
        }

        return same;
    }

    public final int getStartMode() {
        return bundle.getInt("startMode", 0);
    }

    public static final class StartModeArgsBuilder implements NavEntry.Tag {
        private int startMode = 0;

        @Override
        public NavEntry build() {
            return new StartModeArgs(this);
        }

        public final void setStartMode(int startMode) {
            this.startMode = startMode;
        }
    }
}
