/*
 * Rebuilds a MutableSparseMap from a parcel through its parcel constructor and supplies arrays of
 * that type, serving as its CREATOR.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class MutableSparseMapCreator implements Parcelable.Creator<MutableSparseMap> {
    @Override
    public MutableSparseMap createFromParcel(Parcel source) {
        return new MutableSparseMap(source);
    }

    @Override
    public MutableSparseMap[] newArray(int size) {
        return new MutableSparseMap[size];
    }
}
