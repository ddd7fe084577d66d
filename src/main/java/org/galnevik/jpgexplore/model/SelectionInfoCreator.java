/*
 * Parcelable creator for SelectionInfo: createFromParcel hands the whole Parcel to SelectionInfo's
 * own constructor, and newArray returns a null-filled typed array of the given size.
 */
package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reading is delegated to the SelectionInfo Parcel constructor.
 */
final class SelectionInfoCreator implements Parcelable.Creator<SelectionInfo> {
    @Override
    public SelectionInfo createFromParcel(Parcel source) {
        return new SelectionInfo(source);
    }

    @Override
    public SelectionInfo[] newArray(int size) {
        return new SelectionInfo[size];
    }
}
