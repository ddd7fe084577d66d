/*
 * Holds an integer range whose ends may each be absent, and lets it travel in a Parcel. of returns
 * the shared EMPTY instance when both ends are null. parse splits its text on a comma through
 * IntRange. writeToParcel writes two presence flags first and then only the ints that are present,
 * and NullableIntPairCreator reads them back in that same order.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.IntRange;
import app.util.Pair;

import java.text.ParseException;

public final class NullableIntPair extends IntRange implements Parcelable {

    public static final NullableIntPair EMPTY = new NullableIntPair();

    public static final Parcelable.Creator<NullableIntPair> CREATOR = new NullableIntPairCreator();

    private NullableIntPair() {
    }

    NullableIntPair(Integer min, Integer max) {
        super(min, max);
    }

    /**
     * Both ends null collapse to the single EMPTY instance, so callers of of can compare against
     * EMPTY by identity.
     */
    public static NullableIntPair of(Integer min, Integer max) {
        return min == null && max == null ? EMPTY : new NullableIntPair(min, max);
    }

    public static NullableIntPair parse(String key) throws ParseException {
        final Pair<Integer, Integer> range = IntRange.parse(key, ",");
        return of(range.first, range.second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags go first so the reader knows how many ints follow. For example, min = 3 and
        // max = null writes true, false, 3.
        ParcelUtils.writeBoolean(dest, this.min != null);
        ParcelUtils.writeBoolean(dest, this.max != null);
        if (this.min != null) {
            dest.writeInt(this.min);
        }
        if (this.max != null) {
            dest.writeInt(this.max);
        }
    }
}
