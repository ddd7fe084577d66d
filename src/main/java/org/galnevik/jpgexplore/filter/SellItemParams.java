package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CompareUtil;

import org.galnevik.jpgexplore.navigation2.NavEntry;

/**
 * Ship-list navigation arguments extended with an optional external hangar file name and a
 * sell-item count mode. The Builder can seed itself from any ShipListParams and keeps the two
 * extra fields only when the source is a SellItemParams. The count mode is stored by name and read
 * back with DISABLED as the default, so an absent key and DISABLED mean the same thing.
 */
public final class SellItemParams extends ShipListParams {

    public enum SellItemCountMode {

        DISABLED,
        SELL,
        AVAILABLE;

        /**
         * DISABLED stays DISABLED, while the other two swap. For example, SELL.next() is AVAILABLE
         * and AVAILABLE.next() is SELL, so cycling never enters or leaves DISABLED.
         */
        public SellItemCountMode next() {
            if (this != SellItemCountMode.DISABLED) {
                return (this == SellItemCountMode.SELL) ? SellItemCountMode.AVAILABLE : SellItemCountMode.SELL;
            }

            return this;
        }
    }

    private SellItemParams(Builder builder) {
        super(builder);

        if (builder.externalHangarFile != null) {
            bundle.putString("externalHangarFile", builder.externalHangarFile);
        }

        // DISABLED is not written, since the getter already defaults to it.
        if (builder.sellItemCountMode != SellItemCountMode.DISABLED) {
            bundle.putString("sellItemCountMode", builder.sellItemCountMode.name());
        }
    }

    private SellItemParams(Bundle bundle) {
        super(bundle);
    }

    public static SellItemParams fromBundle(Bundle bundle) {
        return bundle != null ? new SellItemParams(bundle) : null;
    }

    /**
     * Unlike the builder path, this writes the name for every mode, DISABLED included, and it
     * changes an entry that is already built. A null argument throws from name().
     */
    public void setSellItemCountMode(SellItemCountMode sellItemCountMode) {
        bundle.putString("sellItemCountMode", sellItemCountMode.name());
    }

    /**
     * Count modes are enums and are compared with ==; file names use a null-safe equality.
     */
    @Override
    public boolean matches(NavEntry other) {
        return super.matches(other)
                && other instanceof SellItemParams
                && getSellItemCountMode() == ((SellItemParams) other).getSellItemCountMode()
                && CompareUtil.equalsNullSafe(getExternalHangarFile(), ((SellItemParams) other).getExternalHangarFile());
    }

    public String getExternalHangarFile() {
        return bundle.getString("externalHangarFile");
    }

    public SellItemCountMode getSellItemCountMode() {
        return CompareUtil.enumValueOrDefault(SellItemCountMode.class, bundle.getString("sellItemCountMode"),
                SellItemCountMode.DISABLED);
    }

    public final static class Builder extends ShipListParams.Builder {

        private String externalHangarFile;

        private SellItemCountMode sellItemCountMode = SellItemCountMode.DISABLED;

        public Builder() {
        }

        /**
         * A null source leaves every field at its default, because the super constructor skips
         * copying and the instanceof check fails.
         */
        public Builder(ShipListParams searchParams) {
            super(searchParams);
            if (searchParams instanceof SellItemParams) {
                externalHangarFile = ((SellItemParams) searchParams).getExternalHangarFile();
                sellItemCountMode = ((SellItemParams) searchParams).getSellItemCountMode();
            }
        }

        /**
         * The copy keeps the hangar file and count mode as well.
         */
        public static SellItemParams.Builder fromBundle(Bundle bundle) {
            // A null bundle gives a null SellItemParams, so this returns a builder with all
            // defaults.
            return new SellItemParams.Builder(SellItemParams.fromBundle(bundle));
        }

        public void setExternalHangarFile(String externalHangarFile) {
            this.externalHangarFile = externalHangarFile;
        }

        public void setSellItemCountMode(SellItemCountMode sellItemCountMode) {
            this.sellItemCountMode = sellItemCountMode;
        }

        public SellItemParams build() {
            return new SellItemParams(this);
        }
    }
}
