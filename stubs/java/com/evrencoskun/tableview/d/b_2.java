// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) saved view state; written from its callers.
package com.evrencoskun.tableview.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * TableView's saved state: the first shown row and the horizontal scroll offset.
 */
public class b_2 extends View.BaseSavedState {
    public static final Parcelable.Creator<b_2> CREATOR = new a_2();

    public int rowPosition;
    public int scrollX;

    public b_2(Parcelable superState) {
        super(superState);
    }

    b_2(Parcel in) {
        super(in);
        rowPosition = in.readInt();
        scrollX = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(rowPosition);
        out.writeInt(scrollX);
    }
}
