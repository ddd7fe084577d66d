/*
 * Packs ship-list filter settings into a Bundle for navigation and reads them back. Each nested
 * builder has a mode number fixed by its constructor: 0 default, 1 chassis, 2 type name, 3 size
 * name, 4 spec, 5 unrestricted, 6 open, 7 item selection, 8 production status and 9 loaner ships.
 * Every builder can also carry a scroll ship id. Its build() picks the matching private
 * constructor, which writes the mode, the scroll id and that mode's own key. The getters read the
 * same keys back with defaults, and matches() uses the mode to decide which single key must agree.
 */
package org.galnevik.jpgexplore.args;

import android.os.Bundle;
import android.util.Log;

import app.model.Ship;
import app.util.IntArrays;
import app.util.CompareUtil;
import app.util.FormatException;

import org.galnevik.jpgexplore.model.SelectionInfo;
import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

import java.util.Arrays;
import java.util.Collection;

public final class FilterArgs extends FragmentArgs {
    private static final String LOG_TAG = "g";

    public FilterArgs(Bundle bundle) {
        super(bundle);
    }

    /**
     * Writes the two values shared by every builder. Each typed constructor below chains here
     * first and then adds its own key, so every built bundle holds mode and scrollShipId.
     */
    private FilterArgs(FilterBase b) {
        bundle.putInt("mode", b.mode);
        bundle.putInt("scrollShipId", b.scrollShipId);
    }

    private FilterArgs(ChassisFilter b) {
        this((FilterBase) b);
        bundle.putInt("chassisId", b.chassisId);
    }

    private FilterArgs(ItemFilter b) {
        this((FilterBase) b);
        bundle.putParcelable("filter", b.filter);
    }

    private FilterArgs(LoanerShipFilter b) {
        this((FilterBase) b);
        bundle.putIntArray("loanerShipIds", b.loanerShipIds);
    }

    private FilterArgs(ProdStatusFilter b) {
        this((FilterBase) b);
        // A null status writes no key at all, so getProdStatus later finds no stored name.
        if (b.prodStatus != null)
            bundle.putString("prodStatus", b.prodStatus.name());
    }

    private FilterArgs(SizeNameFilter b) {
        this((FilterBase) b);
        bundle.putString("sizeName", b.sizeName);
    }

    private FilterArgs(SpecFilter b) {
        this((FilterBase) b);
        bundle.putInt("specId", b.specId);
    }

    private FilterArgs(TypeNameFilter b) {
        this((FilterBase) b);
        bundle.putString("typeName", b.typeName);
    }

    /**
     * Returns null for a null bundle instead of wrapping it, so callers must check the result.
     */
    public static FilterArgs fromBundle(Bundle bundle) {
        return bundle != null ? new FilterArgs(bundle) : null;
    }

    @Override
    public boolean matches(NavEntry entry) {
        // Only an entry that passes the base comparison and is also a FilterArgs goes on to the
        // mode test; anything else is a mismatch. The scroll ship id is never compared, so two
        // entries that differ only in it match.
        boolean same = super.matches(entry);

        if (same && entry instanceof FilterArgs) {
            FilterArgs fa = ((FilterArgs) entry);
            final int mode = getMode();
            if ((same = (mode == fa.getMode()))) {
                // Modes 0, 5 and 6 carry no extra key, so equal modes are enough. equals on the
                // names is safe because their getters fall back to an empty string. Loaner ids are
                // compared element by element in order, so {3, 7} and {7, 3} do not match.
                switch (mode) {
                    case 0:
                    case 5:
                    case 6:
                        break;
                    case 1:
                        same = getChassisId() == fa.getChassisId();
                        break;
                    case 2:
                        same = getTypeName().equals(fa.getTypeName());
                        break;
                    case 3:
                        same = getSizeName().equals(fa.getSizeName());
                        break;
                    case 4:
                        same = getSpecId() == fa.getSpecId();
                        break;
                    case 7:
                        same = CompareUtil.equalsNullSafe(getFilter(), fa.getFilter());
                        break;
                    case 8:
                        same = CompareUtil.equalsNullSafe(getProdStatus(), fa.getProdStatus());
                        break;
                    case 9:
                        same = Arrays.equals(getLoanerShipIds(), fa.getLoanerShipIds());
                        break;
                    // A mode outside 0 to 9 is logged and never matches, even against an entry
                    // with the same mode.
                    default:
                        Log.w(LOG_TAG, "Unhandled filter mode: " + mode);
                        same = false;
                        break;
                }
            }
        } else {
            same = false;
        }

        return same;
    }

    public int getChassisId() {
        // -1 is also the builder's unset value, so an unset chassis id and an absent key read back
        // the same.
        return bundle.getInt("chassisId", -1);
    }

    public SelectionInfo getFilter() {
        return bundle.getParcelable("filter");
    }

    public int[] getLoanerShipIds() {
        return bundle.getIntArray("loanerShipIds");
    }

    public int getMode() {
        return bundle.getInt("mode", 0);
    }

    public Ship.ProductionStatus getProdStatus() {
        try {
            // A name that enumValueOrThrow rejects with FormatException is logged, and null is
            // returned instead of the exception propagating.
            return CompareUtil.enumValueOrThrow(Ship.ProductionStatus.class, bundle.getString("prodStatus", null));
        } catch (FormatException e) {
            Log.w(LOG_TAG, "Invalid prod status: ", e);
            return null;
        }
    }

    public int getScrollShipId() {
        return bundle.getInt("scrollShipId", -1);
    }

    public String getSizeName() {
        // Bundle.getString with a default also returns the default when null is stored, so this
        // getter never returns null.
        return bundle.getString("sizeName", "");
    }

    public int getSpecId() {
        return bundle.getInt("specId", -1);
    }

    public String getTypeName() {
        return bundle.getString("typeName", "");
    }

    public static final class ChassisFilter extends FilterBase {
        private int chassisId = -1;

        public ChassisFilter() {
            super(1);
        }

        /**
         * Each subclass with its own field overrides build so that `this` has the subclass type
         * and overload resolution picks the constructor that writes its key. Without the override,
         * FilterBase.build would store only the mode and the scroll id.
         */
        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the chassis id to select. */
        public void setChassisId(int chassisId) {
            this.chassisId = chassisId;
        }
    }

    /**
     * The Default, Open and Unrestricted filters keep FilterBase.build, so they store only the
     * mode and the scroll id.
     */
    public static final class DefaultFilter extends FilterBase {
        public DefaultFilter() {
            super(0);
        }
    }

    /**
     * Holds the two values shared by all builders. The mode is final and set only by each subclass
     * constructor, so a builder's mode cannot change.
     */
    public static abstract class FilterBase implements NavEntry.Tag {
        private final int mode;
        private int scrollShipId = -1;

        /**
         * Package-private, so only subclasses in this package supply mode numbers.
         */
        FilterBase(int mode) {
            this.mode = mode;
        }

        /**
         * Returns the new navigation entry for this tag.
         */
        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the ship to scroll to initially. */
        public void setScrollShipId(int scrollShipId) {
            this.scrollShipId = scrollShipId;
        }
    }

    public static final class ItemFilter extends FilterBase {
        private SelectionInfo filter;

        public ItemFilter() {
            super(7);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the {@link SelectionInfo filter} to select by. */
        public void setFilter(SelectionInfo filter) {
            this.filter = filter;
        }
    }

    public static final class LoanerShipFilter extends FilterBase {
        private int[] loanerShipIds;

        /**
         * Wraps one ship id as a single-element array. The collection form below converts boxed
         * ids with IntArrays.toIntArray, and their iteration order is the order matches() later
         * compares.
         */
        public LoanerShipFilter(int shipId) {
            super(9);
            loanerShipIds = new int[]{shipId};
        }

        public LoanerShipFilter(Collection<Integer> shipIds) {
            super(9);
            loanerShipIds = IntArrays.toIntArray(shipIds);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }
    }

    public static final class OpenFilter extends FilterBase {
        public OpenFilter() {
            super(6);
        }
    }

    public static final class ProdStatusFilter extends FilterBase {
        private Ship.ProductionStatus prodStatus;

        public ProdStatusFilter() {
            super(8);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the {@link Ship.ProductionStatus status} to select. */
        public void setProdStatus(Ship.ProductionStatus prodStatus) {
            this.prodStatus = prodStatus;
        }
    }

    public static final class SizeNameFilter extends FilterBase {
        /**
         * The empty-string default matches the fallback in getSizeName.
         */
        private String sizeName = "";

        public SizeNameFilter() {
            super(3);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the size name to select. */
        public void setSizeName(String sizeName) {
            this.sizeName = sizeName;
        }
    }

    public static final class SpecFilter extends FilterBase {
        /**
         * -1 matches the default in getSpecId, so an unset spec reads back as -1.
         */
        private int specId = -1;

        public SpecFilter() {
            super(4);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the spec id to select. */
        public void setSpecId(int specId) {
            this.specId = specId;
        }
    }

    public static final class TypeNameFilter extends FilterBase {
        private String typeName = "";

        public TypeNameFilter() {
            super(2);
        }

        @Override
        public NavEntry build() {
            return new FilterArgs(this);
        }

        /** Set the type name to select. */
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }

    public static final class UnrestrictedFilter extends FilterBase {
        public UnrestrictedFilter() {
            super(5);
        }
    }
}
