/*
 * Helpers that write SparseArrays, integer sets, string sets and booleans to a Parcel and read
 * them back. Each collection goes out as a count followed by its items, with -1 standing for null,
 * so a null collection survives the round trip; the set and SparseArray readers return null when
 * they meet a negative count. Each reader must be paired with its writer in the same parcel order.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public abstract class ParcelUtils {
    @SuppressWarnings("unchecked")
    public static <T> SparseArray<T> readSparseArray(Parcel parcel, ClassLoader classLoader) {
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }

        SparseArray<T> result = new SparseArray<>(size);

        for (int i = 0; i < size; i++) {
            // writeSparseArray emits keys in ascending order, so append adds each one at the end;
            // keys that arrive out of order still end up in place.
            result.append(parcel.readInt(), (T) parcel.readValue(classLoader));
        }

        return result;
    }

    public static <T> void writeSparseArray(Parcel parcel, SparseArray<T> values) {
        if (values == null) {
            parcel.writeInt(-1);
            return;
        }

        parcel.writeInt(values.size());

        for (int i = 0; i < values.size(); i++) {
            parcel.writeInt(values.keyAt(i));
            // writeValue records the value's type along with it, so readValue can rebuild it with
            // the given class loader.
            parcel.writeValue(values.valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void readSparseArrayInto(Parcel parcel, SparseArray<T> values, ClassLoader classLoader) {
        int size = parcel.readInt();
        // Unlike readSparseArray, a null marker here leaves the target array unchanged.
        if (size < 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            values.append(parcel.readInt(), (T) parcel.readValue(classLoader));
        }
    }

    public static void writeIntegerSet(Parcel parcel, Set<Integer> values) {
        if (values == null) {
            parcel.writeInt(-1);
            return;
        }

        parcel.writeInt(values.size());

        // Items go out in the set's own iteration order; reading them into a HashSet does not keep
        // that order.
        for (int i : values) {
            parcel.writeInt(i);
        }
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        // A boolean takes one byte, 1 for true and 0 for false; when read back, any nonzero byte
        // counts as true.
        parcel.writeByte(value ? (byte) 1 : (byte) 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readByte() != 0;
    }

    public static Set<Integer> readIntegerSet(Parcel parcel) {
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }

        // Sizing the set from the count avoids regrowing it while the items are read.
        Set<Integer> result = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            result.add(parcel.readInt());
        }

        return result;
    }

    public static void writeStringSet(Parcel parcel, Set<String> values) {
        if (values == null) {
            parcel.writeInt(-1);
            return;
        }

        parcel.writeInt(values.size());

        for (String value : values) {
            parcel.writeString(value);
        }
    }

    public static Set<String> readStringSet(Parcel parcel) {
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }

        Set<String> result = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            result.add(parcel.readString());
        }

        return result;
    }
}
