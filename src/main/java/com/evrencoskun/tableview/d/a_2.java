/*
 * Parcelable creator that rebuilds b_2 objects through b_2's Parcel constructor and allocates b_2
 * arrays of the requested size.
 */
package com.evrencoskun.tableview.d;

import android.os.Parcel;
import android.os.Parcelable;

final class a_2 implements Parcelable.Creator<b_2> {
    @Override // android.os.Parcelable.Creator
    public b_2 createFromParcel(Parcel in) {
        return new b_2(in);
    }

    @Override // android.os.Parcelable.Creator
    public b_2[] newArray(int size) {
        return new b_2[size];
    }
}
