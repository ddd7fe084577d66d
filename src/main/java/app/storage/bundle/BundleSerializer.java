/*
 * Converts a Bundle2 to and from a tagged binary stream: writeBundle emits an entry count, then
 * for each key its UTF name, a one-byte type tag and that tag's payload, and readBundle rebuilds
 * the entries into a bundle from the factory. Writing dispatches on each value's runtime class
 * through writePrimitiveArray, writeObjectArray, writeScalar and writeListValue, and any of them
 * returning false makes writeEntries emit TYPE_NULL instead. Nested bundles recurse through
 * writeEntries and readEntries, so the tag numbers form a format that both directions must agree
 * on.
 */
package app.storage.bundle;

import app.util.stream.BundleReader;
import app.util.stream.BundleWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * The tag constants are the on-stream type ids; data already written with one numbering can only
 * be read back while the reader's switch uses the same values.
 */
public abstract class BundleSerializer {
    // Type zero reserved for null objects only
    private static final int TYPE_NULL = 0;
    /**
     * Scalar tags; each is written with writeByte and read back with readByte before its payload.
     */
    private static final int TYPE_LONG = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_SHORT = 3;
    private static final int TYPE_BYTE = 4;
    private static final int TYPE_BOOLEAN = 5;
    private static final int TYPE_FLOAT = 6;
    private static final int TYPE_DOUBLE = 7;
    private static final int TYPE_CHAR = 8;
    private static final int TYPE_CHAR_SEQUENCE = 9;
    private static final int TYPE_STRING = 10;

    // One dimensional
    private static final int TYPE_LONG_ARRAY = 11;
    private static final int TYPE_INT_ARRAY = 12;
    private static final int TYPE_SHORT_ARRAY = 13;
    private static final int TYPE_BYTE_ARRAY = 14;
    private static final int TYPE_BOOLEAN_ARRAY = 15;
    private static final int TYPE_FLOAT_ARRAY = 16;
    private static final int TYPE_DOUBLE_ARRAY = 17;
    private static final int TYPE_CHAR_ARRAY = 18;

    /**
     * Object-array tags, produced only for String[] and CharSequence[] by writeObjectArray.
     */
    private static final int TYPE_CHAR_SEQUENCE_ARRAY = 19;
    private static final int TYPE_STRING_ARRAY = 20;

    /**
     * Generic object tags, chosen in writeScalar only after every specific type test fails, by
     * asking the writer's isParcelable and then isSerializable.
     */
    private static final int TYPE_PARCELABLE_OBJECT = 21;
    private static final int TYPE_EXTERNALIZABLE_OBJECT = 22;

    private static final int TYPE_BUNDLE = 23;

    /**
     * List tags. An empty ArrayList needs its own tag because the element tag is chosen from the
     * first element, and there is none.
     */
    private static final int TYPE_EMPTY_ARRAY_LIST = 24;
    private static final int TYPE_INT_ARRAY_LIST = 25;
    private static final int TYPE_CHAR_SEQUENCE_ARRAY_LIST = 26;
    private static final int TYPE_STRING_ARRAY_LIST = 27;

    /**
     * The reader must be positioned at the start of data produced by writeBundle; the result is a
     * new bundle from the factory.
     */
    public static Bundle2 readBundle(BundleReader input, Bundle2.BundleFactory bundleFactory) throws IOException {
        return readEntries(input, bundleFactory);
    }

    public static void writeBundle(Bundle2 data, BundleWriter output) throws IOException {
        writeEntries(output, data);
    }

    /**
     * The count is written before the loop from keySet's size, so each key must yield exactly one
     * tag and payload or the reader's loop falls out of step; the TYPE_NULL fallback below
     * guarantees that.
     */
    private static void writeEntries(BundleWriter output, Bundle2 data) throws IOException {
        Set<String> keys = data.keySet();
        output.writeInt(keys.size());
        for (String key : keys) {
            output.writeUTF(key);
            // A null value skips all encoders and ends up as TYPE_NULL.
            Object value = data.get(key);
            boolean encoded = false;
            if (value != null) {
                Class<?> valueClass = value.getClass();
                // Arrays split by component type: int[] goes to writePrimitiveArray, String[] to
                // writeObjectArray, and an array such as Integer[] is rejected there and written
                // as TYPE_NULL.
                if (valueClass.isArray()) {
                    if (valueClass.getComponentType().isPrimitive()) {
                        encoded = writePrimitiveArray(output, value);
                    } else {
                        encoded = writeObjectArray(output, value);
                    }
                } else {
                    encoded = writeScalar(output, value);
                }
            }
            // Each encoder returns false only before writing any byte, so this single tag keeps
            // the stream aligned; the original value is lost, and the reader restores the key
            // through putBundle with null.
            if (!encoded)  {
                output.writeByte(TYPE_NULL);
            }
        }
    }

    /**
     * Writes the tag followed by the writer's encoding of the array. Its eight branches cover all
     * eight primitive component types, so the false branch is reached only for a non-primitive
     * argument.
     */
    private static boolean writePrimitiveArray(BundleWriter output, Object value) throws IOException {
        if (value instanceof long[]) {
            output.writeByte(TYPE_LONG_ARRAY);
            output.writeLongArray((long[]) value);
        } else if (value instanceof int[]) {
            output.writeByte(TYPE_INT_ARRAY);
            output.writeIntArray((int[]) value);
        } else if (value instanceof short[]) {
            output.writeByte(TYPE_SHORT_ARRAY);
            output.writeShortArray((short[]) value);
        } else if (value instanceof byte[]) {
            output.writeByte(TYPE_BYTE_ARRAY);
            output.writeByteArray((byte[]) value);
        } else if (value instanceof boolean[]) {
            output.writeByte(TYPE_BOOLEAN_ARRAY);
            output.writeBooleanArray((boolean[]) value);
        } else if (value instanceof float[]) {
            output.writeByte(TYPE_FLOAT_ARRAY);
            output.writeFloatArray((float[]) value);
        } else if (value instanceof double[]) {
            output.writeByte(TYPE_DOUBLE_ARRAY);
            output.writeDoubleArray((double[]) value);
        } else if (value instanceof char[]) {
            output.writeByte(TYPE_CHAR_ARRAY);
            output.writeCharArray((char[]) value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The element tag is chosen from index 0 alone, and the writer's list method receives the
     * whole list. For example, [5, 7] becomes TYPE_INT_ARRAY_LIST, while a list starting with a
     * Long returns false with nothing written.
     */
    private static boolean writeListValue(BundleWriter output, ArrayList value) throws IOException {
        if (value.isEmpty()) {
            output.writeByte(TYPE_EMPTY_ARRAY_LIST);
            return true;
        }
        Object object = value.get(0);
        if (object instanceof Integer) {
            output.writeByte(TYPE_INT_ARRAY_LIST);
            output.writeIntegerList(value);
        } else if (object instanceof String) {
            output.writeByte(TYPE_STRING_ARRAY_LIST);
            output.writeStringList(value);
        } else if (object instanceof CharSequence) {
            output.writeByte(TYPE_CHAR_SEQUENCE_ARRAY_LIST);
            output.writeCharSequenceList(value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the count, then for each entry a UTF key and a tag, and calls the matching typed put
     * with the payload read for that tag. A TYPE_BUNDLE entry recurses with the same factory to
     * build the nested bundle. An unknown tag throws IOException part way, and the partly filled
     * bundle is discarded.
     */
    private static Bundle2 readEntries(BundleReader input, Bundle2.BundleFactory bundleFactory) throws IOException {
        Bundle2 result = bundleFactory.create();
        int eCount = input.readInt();
        for (int i = 0; i < eCount; i++) {
            String key = input.readUTF();
            int type = input.readByte();
            switch (type) {
                // Whatever the original value was, a null entry is restored through putBundle with
                // a null bundle.
                case TYPE_NULL: {
                    result.putBundle(key, null);
                }
                break;
                case TYPE_LONG: {
                    result.putLong(key, input.readLong());
                }
                break;
                case TYPE_INTEGER: {
                    result.putInt(key, input.readInt());
                }
                break;
                case TYPE_SHORT: {
                    result.putShort(key, input.readShort());
                }
                break;
                case TYPE_BYTE: {
                    result.putByte(key, input.readByte());
                }
                break;
                case TYPE_BOOLEAN: {
                    result.putBoolean(key, input.readBoolean());
                }
                break;
                case TYPE_FLOAT: {
                    result.putFloat(key, input.readFloat());
                }
                break;
                case TYPE_DOUBLE: {
                    result.putDouble(key, input.readDouble());
                }
                break;
                case TYPE_CHAR: {
                    result.putChar(key, input.readChar());
                }
                break;
                case TYPE_CHAR_SEQUENCE: {
                    result.putCharSequence(key, input.readCharSequence());
                }
                break;
                case TYPE_STRING: {
                    result.putString(key, input.readUTF());
                }
                break;
                case TYPE_STRING_ARRAY: {
                    result.putStringArray(key, input.readStringArray());
                }
                break;
                case TYPE_BUNDLE: {
                    result.putBundle(key, readEntries(input, bundleFactory));
                }
                break;
                // A null result from readParcelable leaves the key absent rather than storing
                // null.
                case TYPE_PARCELABLE_OBJECT: {
                    Object object = input.readParcelable();
                    if (object != null) {
                        result.putObject(key, object);
                    }
                }
                break;
                // This tag is read with readSerializable and stored through putSerializable,
                // mirroring writeSerializable on the write side.
                case TYPE_EXTERNALIZABLE_OBJECT: {
                    Object object = input.readSerializable();
                    if (object != null) {
                        result.putSerializable(key, object);
                    }
                }
                break;
                case TYPE_INT_ARRAY_LIST: {
                    ArrayList<Integer> value = input.readIntegerList();
                    result.putIntegerList(key, value);
                }
                break;
                case TYPE_CHAR_SEQUENCE_ARRAY: {
                    result.putCharSequenceArray(key, input.readCharSequenceArray());
                }
                break;
                case TYPE_CHAR_SEQUENCE_ARRAY_LIST: {
                    result.putCharSequenceList(key, input.readCharSequenceList());
                }
                break;
                case TYPE_STRING_ARRAY_LIST: {
                    result.putStringList(key, input.readStringList());
                }
                break;
                // An empty list of any element type comes back as an empty Integer list, since the
                // element type was never written.
                case TYPE_EMPTY_ARRAY_LIST: {
                    ArrayList<Integer> value = new ArrayList<>();
                    result.putIntegerList(key, value);
                }
                break;
                case TYPE_LONG_ARRAY: {
                    result.putLongArray(key, input.readLongArray());
                }
                break;
                case TYPE_INT_ARRAY: {
                    result.putIntArray(key, input.readIntArray());
                }
                break;
                case TYPE_SHORT_ARRAY: {
                    result.putShortArray(key, input.readShortArray());
                }
                break;
                case TYPE_BYTE_ARRAY: {
                    result.putByteArray(key, input.readByteArray());
                }
                break;
                case TYPE_BOOLEAN_ARRAY: {
                    result.putBooleanArray(key, input.readBooleanArray());
                }
                break;
                case TYPE_FLOAT_ARRAY: {
                    result.putFloatArray(key, input.readFloatArray());
                }
                break;
                case TYPE_DOUBLE_ARRAY: {
                    result.putDoubleArray(key, input.readDoubleArray());
                }
                break;
                case TYPE_CHAR_ARRAY: {
                    result.putCharArray(key, input.readCharArray());
                }
                break;
                // Reached for tags outside 0 to 27, which points to corrupt data or a reader out
                // of step with the writer.
                default:
                    throw new IOException("invalid type id found: " + type);
            }
        }
        return result;
    }

    /**
     * String[] is tested before CharSequence[] because array covariance makes a String[] an
     * instance of CharSequence[].
     */
    private static boolean writeObjectArray(BundleWriter output, Object value) throws IOException {
        if (value instanceof String[]) {
            output.writeByte(TYPE_STRING_ARRAY);
            output.writeStringArray((String[]) value);
        } else if (value instanceof CharSequence[]) {
            output.writeByte(TYPE_CHAR_SEQUENCE_ARRAY);
            output.writeCharSequenceArray((CharSequence[]) value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Specific types are tested before the generic object checks, so values such as a Long or a
     * String get their compact tags instead of TYPE_PARCELABLE_OBJECT or
     * TYPE_EXTERNALIZABLE_OBJECT. String again precedes CharSequence for the same reason as in the
     * list encoder.
     */
    private static boolean writeScalar(BundleWriter output, Object value) throws IOException {
        if (value instanceof Long) {
            output.writeByte(TYPE_LONG);
            output.writeLong((Long) value);
        } else if (value instanceof Integer) {
            output.writeByte(TYPE_INTEGER);
            output.writeInt((Integer) value);
        } else if (value instanceof Short) {
            output.writeByte(TYPE_SHORT);
            output.writeShort((Short) value);
        } else if (value instanceof Byte) {
            output.writeByte(TYPE_BYTE);
            output.writeByte((Byte) value);
        } else if (value instanceof Boolean) {
            output.writeByte(TYPE_BOOLEAN);
            output.writeBoolean((Boolean) value);
        } else if (value instanceof Float) {
            output.writeByte(TYPE_FLOAT);
            output.writeFloat((Float) value);
        } else if (value instanceof Double) {
            output.writeByte(TYPE_DOUBLE);
            output.writeDouble((Double) value);
        } else if (value instanceof Character) {
            output.writeByte(TYPE_CHAR);
            output.writeChar((Character) value);
        } else if (value instanceof String) {
            output.writeByte(TYPE_STRING);
            output.writeUTF((String) value);
        } else if (value instanceof CharSequence) {
            output.writeByte(TYPE_CHAR_SEQUENCE);
            output.writeCharSequence((CharSequence) value);
        } else if (value instanceof Bundle2) {
            output.writeByte(TYPE_BUNDLE);
            // The nested bundle is written inline right after its tag, with its own count, keys
            // and tags, which readEntries consumes by recursion.
            writeEntries(output, (Bundle2) value);
        } else if (value instanceof ArrayList) {
            // writeListValue writes its own tag; when it returns false nothing has been written,
            // and the caller falls back to TYPE_NULL.
            return writeListValue(output, (ArrayList) value);
        } else if (output.isParcelable(value)) {
            output.writeByte(TYPE_PARCELABLE_OBJECT);
            output.writeParcelable(value);
        } else if (output.isSerializable(value)) {
            output.writeByte(TYPE_EXTERNALIZABLE_OBJECT);
            output.writeSerializable(value);
        } else {
            return false;
        }
        return true;
    }
}
