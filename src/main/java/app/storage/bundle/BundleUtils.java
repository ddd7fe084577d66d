/*
 * Stores NodeSerializable objects as nested bundles and reads them back through a
 * NodeDeserializer, and puts loose values into a bundle by their runtime type. A list is laid out
 * as its size under one key plus one sub-bundle per element under idPrefix followed by the
 * element's index, and reading caps that size at a caller-given maximum.
 */
package app.storage.bundle;

import app.model.NodeSerializable;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BundleUtils {

    /**
     * A missing key reads as 0. For example, a stored 50 with max 20 returns 20, while a negative
     * stored value passes through unchanged.
     */
    public static int getBoundedInt(Bundle2 bundle, String key, int max) {
        return Math.min(bundle.getInt(key, 0), max);
    }

    /**
     * Returns null when no sub-bundle is stored under the key; otherwise the deserializer's result
     * is cast unchecked to the caller's type.
     */
    public static <T extends NodeSerializable> T getObject(Bundle2 bundle, String key, NodeSerializable.NodeDeserializer deserializer) {
        Bundle2 subBundle = bundle.getBundle(key, null);
        if (subBundle != null) {
            return (T) deserializer.readFrom(subBundle);
        } else {
            return null;
        }
    }

    /**
     * For key "items", prefix "item" and a stored count of 3, this reads item0, item1 and item2.
     * Elements that are missing or deserialize to null are skipped, so the result may hold fewer
     * than count.
     */
    public static <T extends NodeSerializable> Collection<T> getObjectList(Bundle2 bundle, NodeSerializable.NodeDeserializer deserializer,
                                                                           String key, String idPrefix, int max) {
        int count = getBoundedInt(bundle, key, max);
        Collection<T> elements = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            T element = (T) getObject(bundle, idPrefix + i, deserializer);
            if (element != null) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * The object writes itself into a fresh sub-bundle, which is then stored under key, replacing
     * the key's previous entry if the bundle's putBundle overwrites.
     */
    public static void putObject(Bundle2 bundle, Bundle2.BundleFactory factory, String key, NodeSerializable value) {
        Bundle2 subBundle = factory.create();
        value.writeTo(subBundle, factory);
        bundle.putBundle(key, subBundle);
    }

    /**
     * Writes the layout getObjectList reads. Indices follow the collection's iteration order, so
     * an unordered collection may come back in a different order.
     */
    public static <T extends NodeSerializable> void putObjectList(Bundle2 bundle, Bundle2.BundleFactory factory, Collection<T> data,
                                                                  String key, String idPrefix) {
        bundle.putInt(key, data.size());
        int i = 0;
        for (NodeSerializable element : data) {
            Bundle2 subBundle = factory.create();
            element.writeTo(subBundle, factory);
            bundle.putBundle(idPrefix + i, subBundle);
            i++;
        }
    }

    /**
     * A null value leaves the bundle untouched. Bundle2 is tested first, and String before
     * CharSequence so strings use putString. Any other type, including ArrayList, reaches the
     * exception.
     */
    public static void putValue(Bundle2 bundle, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Bundle2) bundle.putBundle(key, (Bundle2) value);
        else if (value instanceof Long) bundle.putLong(key, (Long) value);
        else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
        else if (value instanceof Short) bundle.putShort(key, (Short) value);
        else if (value instanceof Byte) bundle.putByte(key, (Byte) value);
        else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) bundle.putFloat(key, (Float) value);
        else if (value instanceof Double) bundle.putDouble(key, (Double) value);
        else if (value instanceof Character) bundle.putChar(key, (Character) value);
        else if (value instanceof String) bundle.putString(key, (String) value);
        else if (value instanceof CharSequence) bundle.putCharSequence(key, (CharSequence) value);
        else if (value instanceof long[]) bundle.putLongArray(key, (long[]) value);
        else if (value instanceof int[]) bundle.putIntArray(key, (int[]) value);
        else if (value instanceof short[]) bundle.putShortArray(key, (short[]) value);
        else if (value instanceof byte[]) bundle.putByteArray(key, (byte[]) value);
        else if (value instanceof boolean[]) bundle.putBooleanArray(key, (boolean[]) value);
        else if (value instanceof float[]) bundle.putFloatArray(key, (float[]) value);
        else if (value instanceof double[]) bundle.putDoubleArray(key, (double[]) value);
        else if (value instanceof char[]) bundle.putCharArray(key, (char[]) value);
        else if (value instanceof String[]) bundle.putStringArray(key, (String[]) value);
        else if (value instanceof CharSequence[]) bundle.putCharSequenceArray(key, (CharSequence[]) value);
        else {
            throw new UnsupportedOperationException("Put in data storage unsupported now object type");
        }
    }
}
