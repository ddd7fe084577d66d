/*
 * Declares a string-keyed store of typed values: typed put methods add entries, typed getters
 * return a caller-supplied default or an array, and get and keySet expose entries untyped.
 * BundleSerializer walks keySet and get to write a bundle and calls the typed puts to rebuild one,
 * while BundleFactory supplies the empty bundles that both the serializer and BundleUtils fill.
 */
package app.storage.bundle;

import java.util.ArrayList;
import java.util.Set;

public interface Bundle2 {

    void putByte(String key, byte value);

    void putChar(String key, char value);

    void putDouble(String key, double value);

    void putBundle(String key, Bundle2 value);

    void putCharSequence(String key, CharSequence value);

    void putObject(String key, Object value);

    void putCharSequenceList(String key, ArrayList<CharSequence> value);

    void putShort(String key, short value);

    void putByteArray(String key, byte[] value);

    void putCharArray(String key, char[] value);

    void putDoubleArray(String key, double[] value);

    void putFloatArray(String key, float[] value);

    void putIntArray(String key, int[] value);

    void putLongArray(String key, long[] value);

    void putCharSequenceArray(String key, CharSequence[] value);

    void putStringArray(String key, String[] value);

    void putShortArray(String key, short[] value);

    void putBooleanArray(String key, boolean[] value);

    String[] getStringArray(String key);

    double getDouble(String key, double defaultValue);

    Bundle2 getBundle(String key, Bundle2 defaultValue);

    void putSerializable(String key, Object value);

    void putStringList(String key, ArrayList<String> value);

    int[] getIntArray(String key);

    void putIntegerList(String key, ArrayList<Integer> value);

    boolean containsKey(String key);

    /**
     * Returns the raw stored object; BundleSerializer picks each entry's wire tag from the runtime
     * class of this value.
     */
    Object get(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    Set<String> keySet();

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String object);

    /**
     * Creates an empty bundle; readEntries calls it once per nesting level and BundleUtils once
     * per stored object.
     */
    interface BundleFactory {
        Bundle2 create();
    }
}
