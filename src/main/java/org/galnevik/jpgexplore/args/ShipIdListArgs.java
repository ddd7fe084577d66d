/*
 * Carries an ordered list of ship ids in a navigation Bundle. The builder's list must be non-null
 * at build time, but an empty list is accepted. setShipIdList can replace the stored list later,
 * and matches() compares the lists element by element in order.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;

import app.util.CompareUtil;
import app.util.FormatException;

import java.util.ArrayList;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

public final class ShipIdListArgs extends FragmentArgs {

    public ShipIdListArgs(Bundle bundle) {
        super(bundle);
    }

    protected ShipIdListArgs(ShipIdListArgsBuilder b) throws FormatException {
        // An unset builder still holds null and therefore fails here with FormatException.
        if (b.shipIds == null)
            throw new FormatException("fragment argument with invalid ship ids");

        bundle.putIntegerArrayList("shipIdList", b.shipIds);
    }

    public static ShipIdListArgs fromBundle(Bundle bundle) {
        return bundle != null ? new ShipIdListArgs(bundle) : null;
    }

    /**
     * Replaces the stored list after construction. Unlike the builder, it accepts null.
     */
    public final void setShipIdList(ArrayList<Integer> shipIdList) {
        bundle.putIntegerArrayList("shipIdList", shipIdList);
    }

    @Override
    public boolean matches(NavEntry entry) {
        boolean same = super.matches(entry);

        if (same && entry instanceof ShipIdListArgs) {
            ShipIdListArgs silArgs = (ShipIdListArgs) entry;
            // ArrayList equality depends on order, so [4, 9] and [9, 4] do not match.
            same = CompareUtil.equalsNullSafe(getShipIdList(), silArgs.getShipIdList());
        } else {
            same = false;
        }

        return same;
    }

    public final ArrayList<Integer> getShipIdList() {
        return bundle.getIntegerArrayList("shipIdList");
    }

    public static final class ShipIdListArgsBuilder implements NavEntry.Tag {
        private ArrayList<Integer> shipIds;

        @Override
        public NavEntry build() throws FormatException {
            return new ShipIdListArgs(this);
        }

        public final void setShipIds(ArrayList<Integer> shipIds) {
            this.shipIds = shipIds;
        }
    }
}
