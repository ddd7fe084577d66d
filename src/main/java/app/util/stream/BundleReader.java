/*
 * Each array and list reader reads an int length and returns null when it is negative. Otherwise
 * it fills a new container with that many elements, read by the matching DataInputStream primitive
 * method. String-like elements and readCharSequence go through readNullableString. readParcelable
 * and readSerializable only forward to the readSize and readSizeF hooks, which throw IOException
 * in this class. Values must be read in the same order, and with the matching methods, as they
 * were written.
 */
package app.util.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads what BundleWriter writes. Unbuffered: it takes from the stream only the bytes of each
 * value, so several readers may follow each other on one stream. Arrays and lists are an int length
 * (-1 for null) and their elements; strings inside them are a presence flag and UTF.
 * "Parcelable" values are read by readSize and "serializable" ones by readSizeF, which subclasses
 * override; the base reader has no payload for them.
 */
public class BundleReader extends DataInputStream {

    public BundleReader(InputStream stream) {
        super(stream);
    }

    public CharSequence readCharSequence() throws IOException {
        // Returns a String, or null when the flag byte is false.
        return readNullableString();
    }

    public String[] readStringArray() throws IOException {
        // Any negative length, not only -1, gives null; 0 gives an empty array, which the writer
        // keeps distinct from null.
        int length = readInt();
        if (length < 0) {
            return null;
        }
        String[] value = new String[length];
        for (int i = 0; i < length; i++) {
            // Elements are read in order; e.g. {"a", null} is length 2, then flag true with "a",
            // then flag false.
            value[i] = readNullableString();
        }
        return value;
    }

    public CharSequence[] readCharSequenceArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        CharSequence[] value = new CharSequence[length];
        for (int i = 0; i < length; i++) {
            value[i] = readNullableString();
        }
        return value;
    }

    public ArrayList<Integer> readIntegerList() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        // Presized to the read length; each int is boxed as it is added.
        ArrayList<Integer> value = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // readInt throws EOFException if the stream ends before the stated count is reached,
            // so a truncated list is never returned partly filled.
            value.add(readInt());
        }
        return value;
    }

    public ArrayList<String> readStringList() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        ArrayList<String> value = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            value.add(readNullableString());
        }
        return value;
    }

    public ArrayList<CharSequence> readCharSequenceList() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        ArrayList<CharSequence> value = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            value.add(readNullableString());
        }
        return value;
    }

    public long[] readLongArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        long[] value = new long[length];
        for (int i = 0; i < length; i++) {
            value[i] = readLong();
        }
        return value;
    }

    public int[] readIntArray() throws IOException {
        // Example: {7, 8} occupies 12 bytes, a 4-byte length of 2 and two 4-byte ints; null
        // occupies just the 4 bytes of -1.
        int length = readInt();
        if (length < 0) {
            return null;
        }
        int[] value = new int[length];
        for (int i = 0; i < length; i++) {
            value[i] = readInt();
        }
        return value;
    }

    public short[] readShortArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        short[] value = new short[length];
        for (int i = 0; i < length; i++) {
            value[i] = readShort();
        }
        return value;
    }

    public byte[] readByteArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] value = new byte[length];
        // readFully fills the whole array in one call, blocking until every byte arrives and
        // throwing EOFException if the stream ends first.
        readFully(value);
        return value;
    }

    public boolean[] readBooleanArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        boolean[] value = new boolean[length];
        for (int i = 0; i < length; i++) {
            value[i] = readBoolean();
        }
        return value;
    }

    public float[] readFloatArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        float[] value = new float[length];
        for (int i = 0; i < length; i++) {
            value[i] = readFloat();
        }
        return value;
    }

    public double[] readDoubleArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        double[] value = new double[length];
        for (int i = 0; i < length; i++) {
            value[i] = readDouble();
        }
        return value;
    }

    public char[] readCharArray() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        char[] value = new char[length];
        for (int i = 0; i < length; i++) {
            // readChar takes two bytes per element, matching writeChar.
            value[i] = readChar();
        }
        return value;
    }

    public Object readParcelable() throws IOException {
        // Forwards to readSize, so a subclass changes parcelable decoding by overriding readSize,
        // not this method.
        return readSize();
    }

    public Object readSerializable() throws IOException {
        // Same forwarding as readParcelable, to readSizeF.
        return readSizeF();
    }

    public Object readSize() throws IOException {
        // Fails rather than returning a value, so a base reader stops at such an entry unless a
        // subclass supplies the decoding.
        throw new IOException("size values are not supported by this reader");
    }

    public Object readSizeF() throws IOException {
        throw new IOException("sizeF values are not supported by this reader");
    }

    private String readNullableString() throws IOException {
        // The flag is one byte; readUTF then reads a 2-byte length and modified UTF-8, so "hi"
        // takes 5 bytes and null only 1.
        return readBoolean() ? readUTF() : null;
    }
}
