/*
 * Holds two values in final fields, with equality that accepts nulls. Because hashCode XORs the
 * two member hashes, Pair(a, b) and Pair(b, a) hash alike, and a pair of equal members hashes to
 * 0.
 */
package app.util;

public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    @Override
    public boolean equals(Object obj) {
        // Checks instanceof rather than the exact class, so a subclass instance can equal a plain
        // Pair with the same members.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return CompareUtil.equalsNullSafe(other.first, this.first) &&
            CompareUtil.equalsNullSafe(other.second, this.second);
    }

    @Override
    public int hashCode() {
        return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        // Either member may be null; a null member is printed as "null".
        return "Pair{" + String.valueOf(first) + " " + String.valueOf(second) + "}";
    }
}
