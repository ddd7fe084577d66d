package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Ship;
import app.util.FormatException;
import app.util.Logger;

import org.galnevik.jpgexplore.platform.ImmutableSparseMap;

/**
 * Makes Ship parcelable. writeToParcel writes fields in the exact order that ShipInfoCreator reads
 * them. ShipInfoBuilder gathers spec values in a SparseArray and freezes them into an
 * ImmutableSparseMap when build() is called. ShipInfoReader is a ShipLoader wired to build
 * ShipInfo and ManufacturerInfo through their builder factories.
 */
public final class ShipInfo extends Ship implements Parcelable {

    static final String logTag = "l";

    public static final Parcelable.Creator<ShipInfo> CREATOR = new ShipInfoCreator();

    private ShipInfo(ShipInfoBuilder builder) throws FormatException {
        super(builder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(focus);
        dest.writeString(type);
        dest.writeString(size);
        dest.writeInt(chassisId);
        // The reading side uses this number as an index into ProductionStatus.values(), so each
        // status code must equal its constant's ordinal.
        dest.writeInt(prodStatus.getCode());
        dest.writeString(prodNote);
        // The cast requires specs to be the ImmutableSparseMap that ShipInfoBuilder.build sets.
        dest.writeParcelable((ImmutableSparseMap) specs, flags);
        dest.writeString(urlPath);
        dest.writeSerializable(imageUrl);
        // The manufacturer must be a ManufacturerInfo for the cast; a null manufacturer is written
        // as a null marker.
        dest.writeParcelable((ManufacturerInfo) manufacturer, flags);
    }

    public static final class ShipInfoBuilder extends ShipBuilder {

        public static final ShipBuilderFactory factory = new ShipInfoBuilderFactory();

        /**
         * Holds the specs gathered so far, keyed by spec id; a missing key means no value was
         * given.
         */
        private final SparseArray<Object> values = new SparseArray<>();

        @NonNull
        @Override
        public ShipBuilder setSpec(int specId, @Nullable Comparable value) {
            // The raw Comparable comes from the ShipBuilder signature and is passed on to putValue
            // unchecked.
            putValue(specId, value);
            return this;
        }

        @NonNull
        public <T extends Comparable<T>> ShipInfoBuilder putValue(int specId, T value) {
            // A null value is skipped and never deletes an existing entry. For example,
            // putValue(5, "A") followed by putValue(5, null) still leaves "A" under key 5, while a
            // later non-null value replaces it.
            if (value != null) {
                values.put(specId, value);
            }
            return this;
        }

        @Override
        public ShipInfo build() throws FormatException {
            // Each build wraps the values collected so far, so specs added after an earlier build
            // show up in the next one.
            this.setSpecs(new ImmutableSparseMap(values));
            return new ShipInfo(this);
        }

    }

    public static final class ShipInfoReader extends ShipLoader {

        public ShipInfoReader(Logger logger) {
            super(logger, ShipInfoBuilder.factory, ManufacturerInfo.ManufacturerInfoBuilder.factory);
        }

    }

}
