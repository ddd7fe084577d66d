/*
 * Parcelable creator for NullableIntPair that reads back the two presence flags and then only the
 * ints they mark as present.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;

final class NullableIntPairCreator implements Parcelable.Creator<NullableIntPair> {

    @Override
    public NullableIntPair createFromParcel(Parcel source) {
        final boolean nonNullKey = ParcelUtils.readBoolean(source);
        final boolean nonNullValue = ParcelUtils.readBoolean(source);

        // The reads must follow the write order exactly. The pair is built by the constructor, not
        // by of(), so two absent ends give a new instance rather than EMPTY.
        final Integer first = nonNullKey ? source.readInt() : null;
        final Integer second = nonNullValue ? source.readInt() : null;

        return new NullableIntPair(first, second);
    }

    @Override
    public NullableIntPair[] newArray(int size) {
        return new NullableIntPair[size];
    }
}
