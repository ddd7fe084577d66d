/*
 * Parcelable creator that rebuilds IndeterminateCheckbox.SavedState through its Parcel constructor
 * and allocates typed arrays of that state for the Parcelable machinery.
 */
package org.galnevik.jpgexplore.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class IndeterminateCheckboxStateCreator implements Parcelable.Creator<IndeterminateCheckbox.SavedState> {
	@Override
	public IndeterminateCheckbox.SavedState createFromParcel(Parcel source) {
		return new IndeterminateCheckbox.SavedState(source);
	}

	@Override
	public IndeterminateCheckbox.SavedState[] newArray(int size) {
		return new IndeterminateCheckbox.SavedState[size];
	}
}
