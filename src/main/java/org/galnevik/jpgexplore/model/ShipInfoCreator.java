package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.model.Ship;
import app.util.FormatException;
import app.util.Pair;

import java.net.URL;

import org.galnevik.jpgexplore.platform.ImmutableSparseMap;

/**
 * Reads one value per field in the order ShipInfo.writeToParcel writes them; adding a field means
 * changing both sides together.
 */
final class ShipInfoCreator implements Parcelable.Creator<ShipInfo> {

    @Override
    public ShipInfo createFromParcel(Parcel source) {
        try {
            final ShipInfo.ShipInfoBuilder builder = new ShipInfo.ShipInfoBuilder();
            builder.setId(source.readInt());
            builder.setName(source.readString());
            builder.setDescription(source.readString());
            builder.setFocus(source.readString());
            builder.setType(source.readString());
            builder.setSize(source.readString());
            builder.setChassisId(source.readInt());
            builder.setProdStatus(Ship.ProductionStatus.values()[source.readInt()]);
            builder.setProdNote(source.readString());
            // specs and manufacturer are nested Parcelables read with their own class loaders. The
            // specs go back in through setSpec, because build() replaces the builder's specs with
            // the values set there; a null manufacturer reads back as null.
            for (Pair<Integer, Comparable> spec : (ImmutableSparseMap<Comparable>) source.readParcelable(ImmutableSparseMap.class.getClassLoader())) {
                builder.setSpec(spec.first, spec.second);
            }
            builder.setUrlPath(source.readString());
            builder.setImageUrl((URL) source.readSerializable());
            builder.setManufacturer((ManufacturerInfo) source.readParcelable(ManufacturerInfo.class.getClassLoader()));
            return builder.build();
        } catch (FormatException e) {
            Log.w(ShipInfo.logTag, "Bad ship info parcel: ", e);
            return null;
        }
    }

    @Override
    public ShipInfo[] newArray(int size) {
        return new ShipInfo[size];
    }

}
