/*
 * Ship-list navigation arguments with no fields beyond ShipListParams. The Builder adds a
 * mode-only constructor and setNote, which writes the note into the owner-name field, so a note
 * filters exactly as an owner name does. fromBundle maps a null bundle to null, and
 * Builder.fromBundle then starts from defaults.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

public final class ShipListItemParams extends ShipListParams {

    private ShipListItemParams(Builder builder) {
        super(builder);
    }

    private ShipListItemParams(Bundle bundle) {
        super(bundle);
    }

    public static ShipListItemParams fromBundle(Bundle bundle) {
        return bundle != null ? new ShipListItemParams(bundle) : null;
    }

    public final static class Builder extends ShipListParams.Builder {

        public Builder() {
        }

        public Builder(ShipListParams searchParams) {
            super(searchParams);
        }

        /**
         * Same defaults as the no-argument builder, apart from the mode.
         */
        public Builder(int mode) {
            super();

            setMode(mode);
        }

        public static Builder fromBundle(Bundle bundle) {
            return new Builder(ShipListItemParams.fromBundle(bundle));
        }

        public ShipListItemParams build() {
            return new ShipListItemParams(this);
        }

        /**
         * Overwrites any owner name set earlier, since both share one field.
         */
        public void setNote(String note) {
            super.setOwnerName(note);
        }
    }
}
