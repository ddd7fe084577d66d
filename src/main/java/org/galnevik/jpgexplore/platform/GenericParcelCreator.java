/*
 * Parcelable creator that rebuilds ImmutableSparseMap instances through its Parcel constructor and
 * allocates typed arrays when the framework asks for them.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class GenericParcelCreator implements Parcelable.Creator<ImmutableSparseMap> {
    @Override
    public ImmutableSparseMap createFromParcel(Parcel source) {
        return new ImmutableSparseMap<>(source);
    }

    @Override
    public ImmutableSparseMap[] newArray(int size) {
        return new ImmutableSparseMap[size];
    }
}
