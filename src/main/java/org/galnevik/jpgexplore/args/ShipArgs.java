/*
 * Carries one ship id in a navigation Bundle. ShipArgsBuilder collects the id, and build() rejects
 * the unset value -1 with FormatException. matches() compares only the id, after the base
 * comparison.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;

import app.util.FormatException;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

/**
 * The class is not final and its builder constructor is protected, so subclasses can extend it.
 * getShipId is final, so they cannot change how the id is read.
 */
public class ShipArgs extends FragmentArgs {

    public ShipArgs(Bundle bundle) {
        super(bundle);
    }

    protected ShipArgs(ShipArgsBuilder b) throws FormatException {
        if (b.shipId == -1)
            throw new FormatException("fragment argument with invalid ship id");

        bundle.putInt("shipId", b.shipId);
    }

    public static ShipArgs fromBundle(Bundle bundle) {
        return bundle != null ? new ShipArgs(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry entry) {
        boolean same = super.matches(entry);

        if (same && entry instanceof ShipArgs) {
            ShipArgs sa = (ShipArgs) entry;
            same = getShipId() == sa.getShipId();
        } else {
            same = false;
        }

        return same;
    }

    public final int getShipId() {
        return bundle.getInt("shipId", -1);
    }

    public static final class ShipArgsBuilder implements NavEntry.Tag {
        private int shipId = -1;

        @Override
        public NavEntry build() throws FormatException {
            return new ShipArgs(this);
        }

        public final void setShipId(int shipId) {
            this.shipId = shipId;
        }
    }
}
