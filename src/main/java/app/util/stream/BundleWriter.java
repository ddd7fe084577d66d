/*
 * Each array and list writer hands writeLength either -1 for null or the element count. It writes
 * the elements with the matching DataOutputStream method only when writeLength reports a
 * non-negative length. Strings and CharSequences go through writeNullableString, a boolean flag
 * followed by writeUTF of toString(). The parcelable and serializable methods forward to the
 * isSize, isSizeF, writeSize and writeSizeF hooks, which reject every value in this class.
 */
package app.util.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes the values that BundleReader reads back. Unbuffered, so nothing needs flushing before the
 * next writer on the same stream. "Parcelable" values are those isSize accepts and
 * "serializable" ones those isSizeF accepts; the base writer accepts neither.
 */
public class BundleWriter extends DataOutputStream {

    public BundleWriter(OutputStream stream) {
        super(stream);
    }

    public void writeCharSequence(CharSequence value) throws IOException {
        // Any CharSequence is stored as its toString(), so the reader gets back a String.
        writeNullableString(value);
    }

    public void writeStringArray(String[] value) throws IOException {
        // The null check sits in the length expression and the loop runs only when writeLength
        // returns true, so a null array is never iterated.
        if (writeLength(value == null ? -1 : value.length)) {
            for (String s : value) {
                writeNullableString(s);
            }
        }
    }

    public void writeCharSequenceArray(CharSequence[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (CharSequence s : value) {
                writeNullableString(s);
            }
        }
    }

    public void writeIntegerList(ArrayList<Integer> value) throws IOException {
        if (writeLength(value == null ? -1 : value.size())) {
            for (Integer i : value) {
                // Unboxing throws NullPointerException on a null element, after the length is
                // already written.
                writeInt(i);
            }
        }
    }

    public void writeStringList(ArrayList<String> value) throws IOException {
        if (writeLength(value == null ? -1 : value.size())) {
            for (String s : value) {
                writeNullableString(s);
            }
        }
    }

    public void writeCharSequenceList(ArrayList<CharSequence> value) throws IOException {
        if (writeLength(value == null ? -1 : value.size())) {
            for (CharSequence s : value) {
                writeNullableString(s);
            }
        }
    }

    public void writeLongArray(long[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (long v : value) {
                writeLong(v);
            }
        }
    }

    public void writeIntArray(int[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (int v : value) {
                writeInt(v);
            }
        }
    }

    public void writeShortArray(short[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (short v : value) {
                writeShort(v);
            }
        }
    }

    public void writeByteArray(byte[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            // Writes the raw bytes in one call after the length, matching readFully on the reader
            // side.
            write(value);
        }
    }

    public void writeBooleanArray(boolean[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (boolean v : value) {
                writeBoolean(v);
            }
        }
    }

    public void writeFloatArray(float[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (float v : value) {
                writeFloat(v);
            }
        }
    }

    public void writeDoubleArray(double[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (double v : value) {
                writeDouble(v);
            }
        }
    }

    public void writeCharArray(char[] value) throws IOException {
        if (writeLength(value == null ? -1 : value.length)) {
            for (char v : value) {
                writeChar(v);
            }
        }
    }

    public boolean isParcelable(Object value) {
        // Forwards to the isSize hook, which is always false here.
        return isSize(value);
    }

    public void writeParcelable(Object value) throws IOException {
        // Forwards to writeSize, which throws in this class.
        writeSize(value);
    }

    public boolean isSerializable(Object value) {
        return isSizeF(value);
    }

    public void writeSerializable(Object value) throws IOException {
        writeSizeF(value);
    }

    public boolean isSize(Object value) {
        // Accepts nothing, so a subclass overrides this together with writeSize to support a value
        // type.
        return false;
    }

    public boolean isSizeF(Object value) {
        return false;
    }

    public void writeSize(Object value) throws IOException {
        // Throws IOException instead of writing, so nothing reaches the stream for an unsupported
        // value.
        throw new IOException("size values are not supported by this writer");
    }

    public void writeSizeF(Object value) throws IOException {
        throw new IOException("sizeF values are not supported by this writer");
    }

    private boolean writeLength(int length) throws IOException {
        // Example: null writes -1 and returns false; an empty array writes 0 and returns true,
        // with no elements following.
        writeInt(length);
        return length >= 0;
    }

    private void writeNullableString(CharSequence value) throws IOException {
        // One flag byte marks presence, so the reader can return null without reading a string.
        writeBoolean(value != null);
        if (value != null) {
            // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes,
            // leaving the flag already written.
            writeUTF(value.toString());
        }
    }
}
