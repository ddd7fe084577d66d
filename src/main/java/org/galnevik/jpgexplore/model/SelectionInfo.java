/*
 * Immutable, parcelable filter selection made of five optional parts: a set of ids, a set of
 * names, one manufacturer range, ranges keyed by manufacturer id, and a label. Instances come from
 * SelectionInfoBuilder or from a parcel. writeToParcel and the Parcel constructor handle the parts
 * in the same fixed order. The builder returns null instead of an instance when every part is
 * null, so a non-null SelectionInfo always holds at least one part. equals compares all five
 * parts, and hashCode uses only some of them.
 */
package org.galnevik.jpgexplore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.CompareUtil;
import app.util.IntRange;

import java.util.Set;

import org.galnevik.jpgexplore.platform.NullableIntPair;
import org.galnevik.jpgexplore.platform.ParcelUtils;

public final class SelectionInfo implements Parcelable {

    public static final Parcelable.Creator<SelectionInfo> CREATOR = new SelectionInfoCreator();

    @Nullable
    private final Set<Integer> ids;

    @Nullable
    private final Set<String> names;

    @Nullable
    private final NullableIntPair manufacturer;

    @Nullable
    private final SparseArray<NullableIntPair> manufacturerById;

    @Nullable
    private final String label;

    /**
     * Reads ids, names, manufacturer, per-id map and label, which must stay in the same order as
     * writeToParcel.
     */
    SelectionInfo(Parcel src) {
        this.ids = ParcelUtils.readIntegerSet(src);
        this.names = ParcelUtils.readStringSet(src);
        this.manufacturer = src.readParcelable(NullableIntPair.class.getClassLoader());
        this.manufacturerById = ParcelUtils.readSparseArray(src, NullableIntPair.class.getClassLoader());
        this.label = src.readString();
    }

    private SelectionInfo(SelectionInfoBuilder builder) {
        // The builder's set and map objects are stored by reference, not copied.
        this.ids = builder.ids;
        this.names = builder.names;
        this.manufacturer = builder.manufacturer;
        this.manufacturerById = builder.manufacturerById;
        this.label = builder.label;
    }

    /**
     * Compares two per-manufacturer maps entry by entry, because SparseArray does not override
     * equals. Keys are unique, so equal sizes plus every left entry being found equal in right
     * means the maps match. For example, {3→a} against {4→a}: the sizes are both 1, but
     * right.get(3) is null, so the result is false.
     */
    private static boolean manufacturersEqual(SparseArray<NullableIntPair> left,
                                              SparseArray<NullableIntPair> right) {
        if (left == right) return true;
        // Exactly one side is null here, because the case of both being null returned true on the
        // line above.
        if (left == null || right == null) return false;
        if (left.size() != right.size()) return false;
        for (int i = 0; i < left.size(); i++) {
            if (!left.valueAt(i).equals(right.get(left.keyAt(i))))
                return false;
        }
        return true;
    }

    @Nullable
    public Set<Integer> getIds() {
        return ids;
    }

    @Nullable
    public IntRange getManufacturer() {
        // The stored NullableIntPair is exposed through its IntRange type.
        return manufacturer;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public SparseArray<NullableIntPair> getManufacturers() {
        return manufacturerById;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public Set<String> getNames() {
        return names;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof also rejects null, so no separate null check is needed.
        if (!(obj instanceof SelectionInfo)) return false;
        if (this == obj) return true;
        final SelectionInfo other = (SelectionInfo) obj;
        return CompareUtil.equalsNullSafe(this.ids, other.ids) &&
                CompareUtil.equalsNullSafe(this.names, other.names) &&
                CompareUtil.equalsNullSafe(this.manufacturer, other.manufacturer) &&
                manufacturersEqual(this.manufacturerById, other.manufacturerById) &&
                CompareUtil.equalsNullSafe(this.label, other.label);
    }

    /**
     * Uses only parts that equal instances share: the sets, the label and the per-id map size.
     */
    @Override
    public int hashCode() {
        int result = ids != null ? ids.hashCode() : 0;
        result = 31 * result + (names != null ? names.hashCode() : 0);
        // A null map contributes -1 while an empty map contributes 0, so the two hash differently.
        // Example: with only label "x" set, the steps give 0, then 0, then -1, then 31 * -1 + 120
        // = 89.
        result = 31 * result + (manufacturerById != null ? manufacturerById.size() : -1);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeIntegerSet(dest, ids);
        ParcelUtils.writeStringSet(dest, names);
        // Parcel writes a null marker when manufacturer is null, so the reading side gets null
        // back.
        dest.writeParcelable(manufacturer, 0);
        ParcelUtils.writeSparseArray(dest, manufacturerById);
        dest.writeString(label);
    }

    public static final class SelectionInfoBuilder {

        @Nullable
        private Set<Integer> ids;

        @Nullable
        private Set<String> names;

        @Nullable
        private NullableIntPair manufacturer;

        @Nullable
        private SparseArray<NullableIntPair> manufacturerById;

        @Nullable
        private String label;

        /**
         * A null range is ignored, and the map is created only on the first non-null range. A
         * builder given no ranges therefore keeps the map null, which build() counts as an empty
         * part. SparseArray.append falls back to put when the key is not the largest, so repeating
         * an id replaces its earlier range.
         */
        @NonNull
        public SelectionInfoBuilder putManufacturer(int manufacturerId, @Nullable NullableIntPair range) {
            if (range != null) {
                if (manufacturerById == null) {
                    manufacturerById = new SparseArray<>();
                }
                // Because the built instance shares this map, calling putManufacturer after
                // build() also changes that instance.
                manufacturerById.append(manufacturerId, range);
            }
            return this;
        }

        @NonNull
        public SelectionInfoBuilder setLabel(@Nullable String label) {
            this.label = label;
            return this;
        }

        @NonNull
        public SelectionInfoBuilder setIds(@Nullable Set<Integer> ids) {
            this.ids = ids;
            return this;
        }

        @NonNull
        public SelectionInfoBuilder setManufacturer(@Nullable NullableIntPair manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        @Nullable
        public SelectionInfo build() {
            // Only null counts as absent here; an empty set or an empty label still produces an
            // instance. For example, setIds(emptySet) alone gives a non-null SelectionInfo.
            if (ids == null && names == null && manufacturer == null &&
                    manufacturerById == null && label == null) return null;
            return new SelectionInfo(this);
        }

        @NonNull
        public SelectionInfoBuilder setNames(@Nullable Set<String> names) {
            this.names = names;
            return this;
        }

    }
}
