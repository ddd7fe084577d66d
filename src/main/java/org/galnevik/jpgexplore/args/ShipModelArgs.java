/*
 * Maps view indexes to 3D ship model ids for a navigation entry. ShipModelArgsBuilder gathers the
 * pairs into a SparseIntArray, and build() refuses an empty map. The constructor stores the map
 * through SparseIntArrays under one key. getShipModels reads it back, and matches() compares two
 * maps with SparseIntArrays.sparseArraysEqual.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;
import android.util.SparseIntArray;

import app.util.FormatException;

import org.galnevik.jpgexplore.platform.SparseIntArrays;
import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class ShipModelArgs extends FragmentArgs {

    public ShipModelArgs(Bundle bundle) {
        super(bundle);
    }

    private ShipModelArgs(ShipModelArgsBuilder b) throws FormatException {
        if (b.shipModels.size() == 0)
            throw new FormatException("no 3D preview ship id");

        SparseIntArrays.putSparseIntArray(bundle, "shipModels", b.shipModels);
    }

    public static ShipModelArgs fromBundle(Bundle bundle) {
        return bundle != null ? new ShipModelArgs(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry entry) {
        boolean same = super.matches(entry);

        if (same && entry instanceof ShipModelArgs) {
            ShipModelArgs sma = (ShipModelArgs) entry;
            same = SparseIntArrays.sparseArraysEqual(getShipModels(), sma.getShipModels());
        } else {
            same = false;
        }

        return same;
    }

    public SparseIntArray getShipModels() {
        return SparseIntArrays.getSparseIntArray(bundle, "shipModels");
    }

    public static final class ShipModelArgsBuilder implements NavEntry.Tag {
        /**
         * The field is final but mutable, because addShipModel fills it in place. Putting the same
         * view index twice keeps only the later id: (0, 12) then (0, 15) leaves {0: 15}.
         */
        private final SparseIntArray shipModels = new SparseIntArray();

        @Override
        public ShipModelArgs build() throws FormatException {
            return new ShipModelArgs(this);
        }

        public void addShipModel(int viewIndex, int shipModelId) {
            shipModels.put(viewIndex, shipModelId);
        }
    }
}
