package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.util.FormatException;

import java.net.URL;

/**
 * Rebuilds ManufacturerInfo from a parcel by feeding the builder fields in the order writeToParcel
 * wrote them. If the builder rejects the data with FormatException, it logs the error and returns
 * null.
 */
final class ManufacturerInfoCreator implements Parcelable.Creator<ManufacturerInfo> {

    @Override
    public ManufacturerInfo createFromParcel(Parcel source) {
        try {
            final ManufacturerInfo.ManufacturerInfoBuilder builder = new ManufacturerInfo.ManufacturerInfoBuilder();
            builder.setId(source.readInt());
            builder.setName(source.readString());
            builder.setCode(source.readString());
            // readSerializable returns null when null was written, so a missing icon URL stays
            // null.
            builder.setIconUrl((URL) source.readSerializable());
            return builder.build();
        } catch (FormatException e) {
            Log.w(ManufacturerInfo.logTag, "Bad manufacturer info parcel: ", e);
            // Returning null means a parcel holding a bad entry yields null instead of throwing.
            return null;
        }
    }

    @Override
    public ManufacturerInfo[] newArray(int size) {
        return new ManufacturerInfo[size];
    }

}
