/*
 * Pairs a value with a count that starts at 1. equals and hashCode use only the value, so two
 * holders of one value match whatever their counts. BY_COUNT_DESC sorts the highest counts first.
 */
package app.util;

import java.util.Comparator;

public final class CountedObject<T> {

    public static final Comparator<CountedObject> BY_COUNT_DESC = new CountComparator();

    public final T value;
    /**
     * Public and mutable. equals and hashCode ignore it, so changing it does not disturb a hash
     * set that holds this object.
     */
    public int count;

    public CountedObject(T value) {
        this.value = value;
        count = 1;
    }

    public static <T> CountedObject<T> of(T value) {
        return new CountedObject<>(value);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CountedObject)) {
            return false;
        } else {
            CountedObject<?> other = (CountedObject<?>) o;
            return CompareUtil.equalsNullSafe(other.value, this.value);
        }
    }

    @Override
    public int hashCode() {
        return (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "CountedObject{" + value.toString() + "=" + count + "}";
    }
}
