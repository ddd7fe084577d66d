/*
 * Editable map from int keys to values, backed by a SparseArray and exposed both as an
 * EditableList of key-value Pairs and as a Parcelable. insert adds a key or replaces its value,
 * and clear empties the map. Reading works as in ImmutableSparseMap: entries are visited in
 * ascending key order with a new Pair for each. The parcel form comes from ParcelUtils, and
 * MutableSparseMapCreator rebuilds it.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import app.util.EditableList;
import app.util.Pair;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

public final class MutableSparseMap<T> implements EditableList<T>, Parcelable {
    private final SparseArray<T> values;

    public MutableSparseMap() {
        values = new SparseArray<>();
    }

    public MutableSparseMap(int capacity) {
        // The capacity only sizes the initial storage; the map still grows past it.
        values = new SparseArray<>(capacity);
    }

    @Override
    public void forEach(Consumer<? super Pair<Integer, T>> action) {
        for (int i = 0, size = values.size(); i < size; i++) {
            action.accept(new Pair<>(values.keyAt(i), values.valueAt(i)));
        }
    }

    @Override
    public T get(int op) {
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
        return new MutableIterator<>(values);
    }

    @Override
    public Spliterator<Pair<Integer, T>> spliterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insert(int key, T value) {
        // put keeps the keys sorted; an existing key gets the new value instead of a second entry.
        values.put(key, value);
    }

    @Override
    public void clear() {
        values.clear();
    }

    protected MutableSparseMap(Parcel in) {
        values = new SparseArray<>();
        // Reading fills a fresh, empty array; a negative count in the parcel leaves it empty.
        ParcelUtils.readSparseArrayInto(in, values, Object.class.getClassLoader());
    }

    public static final Parcelable.Creator<MutableSparseMap> CREATOR = new MutableSparseMapCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeSparseArray(dest, values);
    }

    private static final class MutableIterator<T> implements Iterator<Pair<Integer, T>> {
        private final SparseArray<T> values;
        private int index;

        public MutableIterator(SparseArray<T> values) {
            this.values = values;
        }

        @Override
        public void forEachRemaining(Consumer<? super Pair<Integer, T>> action) {
            // Starts at the current index, so entries already returned by next are not visited
            // again.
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
            Pair<Integer, T> result = new Pair<>(values.keyAt(index), values.valueAt(index));
            index++;
            return result;
        }

        @Override
        public void remove() {
            // Step back so the element shifted into the removed slot is not skipped
            index--;
            // remove must follow a call to next. Example: after next returns the pair at index 0,
            // index is 1; stepping back to 0 removes that pair, and the following next returns the
            // pair that was at index 1.
            values.removeAt(index);
        }
    }
}
