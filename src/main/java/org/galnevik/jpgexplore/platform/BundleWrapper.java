/*
 * Implements the app's Bundle2 storage interface over an Android Bundle, delegating each typed put
 * and get to the Bundle method of the same kind. Nested bundles cross the boundary as wrappers:
 * putBundle unwraps a BundleWrapper to its inner Bundle, while getBundle and get wrap any stored
 * Bundle in a fresh BundleWrapper. As a result, only BundleWrapper instances round-trip through
 * nesting. FACTORY lets code that knows only Bundle2 create empty instances.
 */
package org.galnevik.jpgexplore.platform;

import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import app.storage.bundle.Bundle2;

import java.util.ArrayList;
import java.util.Set;

public final class BundleWrapper implements Bundle2 {

    /**
     * Shared factory that gives callers an empty wrapper without a reference to this class.
     */
    public static final Bundle2.BundleFactory FACTORY = new BundleWrapperFactory();

    private final Bundle bundle;

    /**
     * Writes go straight into the given Bundle. A null bundle makes every later call throw,
     * whereas wrap returns null instead.
     */
    public BundleWrapper(Bundle bundle) {
        this.bundle = bundle;
    }

    public BundleWrapper() {
        bundle = new Bundle();
    }

    /**
     * Returns null for null input rather than a wrapper around null.
     */
    public static BundleWrapper wrap(Bundle bundle) {
        return bundle != null ? new BundleWrapper(bundle) : null;
    }

    /**
     * Exposes the wrapped Bundle so that putBundle can nest one wrapper's contents inside another.
     */
    public final Bundle getBundle() {
        return bundle;
    }

    @Override
    public void putByte(String key, byte value) {
        bundle.putByte(key, value);
    }

    @Override
    public void putChar(String key, char value) {
        bundle.putChar(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        bundle.putDouble(key, value);
    }

    @Override
    public void putBundle(String key, Bundle2 bundle2) {
        // Only a BundleWrapper can carry its contents across. Any other Bundle2, or null, stores
        // null under the key.
        if (bundle2 instanceof BundleWrapper) {
            bundle.putBundle(key, ((BundleWrapper)bundle2).getBundle());
        } else {
            bundle.putBundle(key, null);
        }
    }

    @Override
    public void putCharSequence(String key, CharSequence charSequence) {
        bundle.putCharSequence(key, charSequence);
    }

    @Override
    public void putObject(String key, Object value) {
        // On API levels below 21 nothing is stored. Otherwise the value must be an
        // android.util.Size or null, or the cast throws.
        if (Build.VERSION.SDK_INT >= 21) {
            bundle.putSize(key, (Size) value);
        }
    }

    @Override
    public void putCharSequenceList(String key, ArrayList<CharSequence> list) {
        bundle.putCharSequenceArrayList(key, list);
    }

    @Override
    public void putShort(String key, short value) {
        bundle.putShort(key, value);
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    @Override
    public void putCharArray(String key, char[] value) {
        bundle.putCharArray(key, value);
    }

    @Override
    public void putDoubleArray(String key, double[] value) {
        bundle.putDoubleArray(key, value);
    }

    @Override
    public void putFloatArray(String key, float[] value) {
        bundle.putFloatArray(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
    }

    @Override
    public void putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
    }

    @Override
    public void putCharSequenceArray(String key, CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
    }

    @Override
    public void putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
    }

    @Override
    public void putShortArray(String key, short[] value) {
        bundle.putShortArray(key, value);
    }

    @Override
    public void putBooleanArray(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
    }

    @Override
    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    @Override
    public double getDouble(String key, double dflt) {
        return bundle.getDouble(key, dflt);
    }

    @Override
    public Bundle2 getBundle(String key, Bundle2 dflt) {
        // A new wrapper is built on each call. dflt is returned only when the key holds no Bundle
        // value.
        final Bundle value = bundle.getBundle(key);
        return value != null ? new BundleWrapper(value) : dflt;
    }

    @Override
    public void putSerializable(String key, Object value) {
        // As with putObject, nothing is stored below API 21. Otherwise the value must be a SizeF
        // or null.
        if (Build.VERSION.SDK_INT >= 21) {
            bundle.putSizeF(key, (SizeF) value);
        }
    }

    @Override
    public void putStringList(String key, ArrayList<String> list) {
        bundle.putStringArrayList(key, list);
    }

    @Override
    public int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    @Override
    public void putIntegerList(String key, ArrayList<Integer> list) {
        bundle.putIntegerArrayList(key, list);
    }

    @Override
    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Object get(String key) {
        // Nested Bundle values come back wrapped so that callers only see Bundle2. All other
        // values are returned as stored.
        final Object value = bundle.get(key);
        return value instanceof Bundle ? new BundleWrapper((Bundle) value) : value;
    }

    @Override
    public boolean getBoolean(String key, boolean dflt) {
        return bundle.getBoolean(key, dflt);
    }

    @Override
    public int getInt(String key, int dflt) {
        return bundle.getInt(key, dflt);
    }

    @Override
    public String getString(String key, String dflt) {
        return bundle.getString(key, dflt);
    }

    @Override
    public Set<String> keySet() {
        return bundle.keySet();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        bundle.putString(key, value);
    }
}
