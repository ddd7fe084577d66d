/*
 * Converts between SparseIntArray and a Bundle int array holding alternating keys and values, and
 * compares two sparse arrays by content.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Bundle;
import android.util.SparseIntArray;

public abstract class SparseIntArrays {

    public static SparseIntArray getSparseIntArray(Bundle b, String key) {
        // A missing key gives null. An odd-length array cannot be split into pairs, so it also
        // gives null.
        final int[] intArray = b.getIntArray(key);

        SparseIntArray sparseArray = null;

        if (intArray != null) {
            if ((intArray.length % 2) != 0) {
                return null;
            }

            sparseArray = new SparseIntArray(intArray.length / 2);
            for (int i = 0; i < intArray.length / 2; i++) {
                // For example, [5, 7, 9, 1] becomes {5→7, 9→1}. append suits keys that arrive in
                // ascending order, which is the order putSparseIntArray writes them in.
                sparseArray.append(intArray[i * 2], intArray[i * 2 + 1]);
            }
        }

        return sparseArray;
    }

    public static void putSparseIntArray(Bundle b, String key, SparseIntArray sparseArray) {
        // For example, {5→7, 9→1} is stored as [5, 7, 9, 1]. sparseArray must not be null.
        final int[] array = new int[sparseArray.size() * 2];
        for (int i = 0; i < sparseArray.size(); i++) {
            array[i * 2] = sparseArray.keyAt(i);
            array[i * 2 + 1] = sparseArray.valueAt(i);
        }
        b.putIntArray(key, array);
    }

    public static boolean sparseArraysEqual(SparseIntArray a, SparseIntArray b) {
        // Identical references, including both being null, are equal. If exactly one is null, the
        // two are not equal.
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            if (a.size() != b.size()) {
                return false;
            }
            for (int i = 0; i < a.size(); i++) {
                // The indexOfKey check is needed because get returns 0 for a missing key, which
                // would otherwise match a stored value of 0.
                if (b.indexOfKey(a.keyAt(i)) < 0 || a.valueAt(i) != b.get(a.keyAt(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
