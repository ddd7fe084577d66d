/*
 * Read-only map from int keys to values, backed by a SparseArray and exposed both as a PairList of
 * key-value Pairs and as a Parcelable. forEach and the iterator walk the array by index, which for
 * a SparseArray means ascending key order, and build a new Pair for each entry. The parcel form is
 * written and read by ParcelUtils as a count followed by key and value pairs. The array passed to
 * the constructor is kept as it is, so changes made through another reference to it show up here.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import app.util.Pair;
import app.util.PairList;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

public final class ImmutableSparseMap<T> implements PairList<T>, Parcelable {
    private final SparseArray<T> values;

    public ImmutableSparseMap() {
        values = new SparseArray<>();
    }

    public ImmutableSparseMap(SparseArray<T> values) {
        // A null array becomes an empty one, so no other method needs a null check.
        this.values = values == null ? new SparseArray<T>() : values;
    }

    @Override
    public void forEach(Consumer<? super Pair<Integer, T>> action) {
        for (int i = 0, size = values.size(); i < size; i++) {
            action.accept(new Pair<>(values.keyAt(i), values.valueAt(i)));
        }
    }

    @Override
    public T get(int op) {
        // A key that is not present gives null.
        return values.get(op);
    }

    @Override
    public boolean isEmpty() {
        return values.size() == 0;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Iterator<Pair<Integer, T>> iterator() {
        return new ImmutableIterator<>(values);
    }

    @Override
    public Spliterator<Pair<Integer, T>> spliterator() {
        // Splitting is not supported, so parallel streams over this map fail.
        throw new UnsupportedOperationException();
    }

    protected ImmutableSparseMap(Parcel in) {
        values = new SparseArray<>();
        // The array is filled in key order from the parcel; a negative count leaves it empty.
        ParcelUtils.readSparseArrayInto(in, values, Object.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImmutableSparseMap> CREATOR = new GenericParcelCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeSparseArray(dest, values);
    }

    private static final class ImmutableIterator<T> implements Iterator<Pair<Integer, T>> {
        private final SparseArray<T> values;
        private int index;

        public ImmutableIterator(SparseArray<T> values) {
            this.values = values;
        }

        @Override
        public void forEachRemaining(Consumer<? super Pair<Integer, T>> action) {
            while (index < values.size()) {
                action.accept(new Pair<>(values.keyAt(index), values.valueAt(index)));
                index++;
            }
        }

        @Override
        public boolean hasNext() {
            return index < values.size();
        }

        @Override
        public Pair<Integer, T> next() {
            // Callers check hasNext first; the index moves on only after the pair has been built.
            Pair<Integer, T> result = new Pair<>(values.keyAt(index), values.valueAt(index));
            index++;
            return result;
        }

        @Override
        public void remove() {
            // Removal is refused, so the map cannot be changed through its iterator.
            throw new UnsupportedOperationException();
        }
    }
}
