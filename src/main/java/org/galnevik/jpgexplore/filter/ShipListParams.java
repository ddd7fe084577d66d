/*
 * Navigation arguments for a ship list, stored entirely in the FragmentArgs bundle. Builder holds
 * each filter field with a sentinel default, and the constructor writes the bundle from it. The
 * getters read the bundle back with the same sentinels. Because the constructor omits
 * sentinel-valued keys and the getters return those sentinels when a key is absent, an omitted
 * field and a sentinel field read alike. matches compares every field, so two entries count as one
 * destination only when all filter values agree.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CollectionUtils;
import app.util.CompareUtil;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;

import java.util.ArrayList;

public class ShipListParams extends FragmentArgs {

    /**
     * Mode, sort mode, id list and owner name are always written; the list and name may be written
     * as null. insurance is skipped at -2, the four ids are skipped at -1, and onlyValuable is
     * written only when true.
     */
    ShipListParams(Builder builder) {
        bundle.putInt("mode", builder.mode);
        bundle.putIntegerArrayList("shipIdList", builder.shipIdList);

        bundle.putString("ownerName", builder.ownerName);

        if (builder.insurance != -2) {
            bundle.putInt("insurance", builder.insurance);
        }

        if (builder.sourceShipId != -1) {
            bundle.putInt("sourceShipId", builder.sourceShipId);
        }

        if (builder.destShipId != -1) {
            bundle.putInt("destShipId", builder.destShipId);
        }

        if (builder.chassisShipId != -1) {
            bundle.putInt("chassisShipId", builder.chassisShipId);
        }

        if (builder.manufacturerId != -1) {
            bundle.putInt("manufacturerId", builder.manufacturerId);
        }

        if (builder.shipSize != null) {
            bundle.putString("shipSize", builder.shipSize);
        }

        if (builder.shipType != null) {
            bundle.putString("shipType", builder.shipType);
        }

        if (builder.onlyValuable) {
            bundle.putBoolean("onlyValuable", true);
        }

        bundle.putInt("sortMode", builder.sortMode);
    }

    /**
     * Used by subclasses' fromBundle to restore from a saved bundle without going through a
     * Builder.
     */
    ShipListParams(Bundle bundle) {
        super(bundle);
    }

    /**
     * Id lists are compared with the list's own equality, so order and duplicates matter: [3, 5]
     * does not match [5, 3]. The int fields compare sentinels directly, so -1 matches -1.
     */
    @Override
    public boolean matches(NavEntry other) {
        return super.matches(other) && other instanceof ShipListParams
                && getMode() == ((ShipListParams) other).getMode()
                && CompareUtil.equalsNullSafe(getOwnerName(), ((ShipListParams) other).getOwnerName())
                && CompareUtil.equalsNullSafe(getShipIdList(), ((ShipListParams) other).getShipIdList())
                && getInsurance() == ((ShipListParams) other).getInsurance()
                && getSourceShipId() == ((ShipListParams) other).getSourceShipId()
                && getDestShipId() == ((ShipListParams) other).getDestShipId()
                && getChassisShipId() == ((ShipListParams) other).getChassisShipId()
                && CompareUtil.equalsNullSafe(getShipSize(), ((ShipListParams) other).getShipSize())
                && CompareUtil.equalsNullSafe(getShipType(), ((ShipListParams) other).getShipType())
                && getManufacturerId() == ((ShipListParams) other).getManufacturerId()
                && getSortMode() == ((ShipListParams) other).getSortMode()
                && isOnlyValuable() == ((ShipListParams) other).isOnlyValuable();
    }

    public final int getChassisShipId() {
        return bundle.getInt("chassisShipId", -1);
    }

    public final int getDestShipId() {
        return bundle.getInt("destShipId", -1);
    }

    /**
     * -2, not -1, is the unset value for insurance, which keeps it in line with the builder
     * default.
     */
    public final int getInsurance() {
        return bundle.getInt("insurance", -2);
    }

    /**
     * Not final, unlike the other getters, so a subclass can override how the mode is read.
     */
    public int getMode() {
        return bundle.getInt("mode", 0);
    }

    public final String getOwnerName() {
        return bundle.getString("ownerName");
    }

    /**
     * May be null when no list was set. Callers such as SortChains pass it straight to the chain
     * factory.
     */
    public final ArrayList<Integer> getShipIdList() {
        return bundle.getIntegerArrayList("shipIdList");
    }

    public final int getManufacturerId() {
        return bundle.getInt("manufacturerId", -1);
    }

    public final String getShipSize() {
        return bundle.getString("shipSize");
    }

    public final String getShipType() {
        return bundle.getString("shipType");
    }

    public final int getSortMode() {
        return bundle.getInt("sortMode", 0);
    }

    public final int getSourceShipId() {
        return bundle.getInt("sourceShipId", -1);
    }

    public final boolean isOnlyValuable() {
        return bundle.getBoolean("onlyValuable", false);
    }

    /**
     * Field defaults here must match the sentinels in the constructor and getters. Changing one
     * without the others would make an unset field read as set.
     */
    public abstract static class Builder implements NavEntry.Tag {

        private int mode = 0;

        private int insurance = -2;

        private int sourceShipId = -1;

        private int destShipId = -1;

        private int chassisShipId = -1;

        private int manufacturerId = -1;

        private int sortMode = 0;

        private ArrayList<Integer> shipIdList;

        private String ownerName;

        private String shipSize;

        private String shipType;

        private boolean onlyValuable;

        public Builder() {
        }

        /**
         * A null source leaves all defaults. The id list is copied into a new ArrayList, so
         * removeShipId and later edits on this builder change only its own list.
         */
        public Builder(ShipListParams search) {
            if (search != null) {
                this.mode = search.getMode();

                final ArrayList<Integer> shipIdList = search.getShipIdList();
                this.shipIdList = (shipIdList != null) ? new ArrayList<>(shipIdList) : null;

                this.ownerName = search.getOwnerName();

                this.insurance = search.getInsurance();
                this.sourceShipId = search.getSourceShipId();
                this.destShipId = search.getDestShipId();

                this.chassisShipId = search.getChassisShipId();

                this.manufacturerId = search.getManufacturerId();
                this.shipSize = search.getShipSize();
                this.shipType = search.getShipType();

                this.sortMode = search.getSortMode();
                this.onlyValuable = search.isOnlyValuable();
            }
        }

        public final int getMode() {
            return mode;
        }

        /**
         * The cast selects remove(Object) instead of remove(int index). For example, with [5, 7],
         * removeShipId(7) removes the value 7 rather than trying index 7. Only the first
         * occurrence goes, and a null list is left alone.
         */
        public final void removeShipId(int shipId) {
            if (shipIdList != null) {
                shipIdList.remove((Integer) shipId);
            }
        }

        public final void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        /**
         * Keeps the caller's list object without copying it here, so later changes by the caller
         * show up in this builder.
         */
        public final void setShipIdList(ArrayList<Integer> shipIdList) {
            this.shipIdList = shipIdList;
        }

        public final void setOnlyValuable(boolean onlyValuable) {
            this.onlyValuable = onlyValuable;
        }

        public final void setChassisShipId(int chassisShipId) {
            this.chassisShipId = chassisShipId;
        }

        public final void setShipSize(String shipSize) {
            this.shipSize = shipSize;
        }

        /**
         * True only when CollectionUtils.isNotEmpty accepts the list; a null or empty list gives
         * false.
         */
        public final boolean hasShipIds() {
            return CollectionUtils.isNotEmpty(shipIdList);
        }

        public final void setDestShipId(int destShipId) {
            this.destShipId = destShipId;
        }

        public final void setShipType(String shipType) {
            this.shipType = shipType;
        }

        public final void setInsurance(int insurance) {
            this.insurance = insurance;
        }

        public final void setMode(int mode) {
            this.mode = mode;
        }

        public final void setManufacturerId(int manufacturerId) {
            this.manufacturerId = manufacturerId;
        }

        public final void setSortMode(int sortMode) {
            this.sortMode = sortMode;
        }

        public final void setSourceShipId(int sourceShipId) {
            this.sourceShipId = sourceShipId;
        }
    }
}
