/*
 * Writes Android Bundles through BundleSerializer and reads them back in two encodings:
 * SizeParcelWriter with SizeParcelReader, and the plain BundleWriter with BundleReader.
 * everyKind() fills one bundle with a wide spread of value types, including nulls, empty values
 * and a nested bundle. assertSameContent() compares two bundles by content, key by key.
 */
package app.storage.bundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import app.util.stream.BundleReader;
import app.util.stream.BundleWriter;

import org.galnevik.jpgexplore.parcel.SizeParcelReader;
import org.galnevik.jpgexplore.parcel.SizeParcelWriter;
import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric supplies Bundle, Size and SizeF, which are Android framework classes.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleSerializerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Bundle everyKind() {
        Bundle nested = new Bundle();
        nested.putString("inner", "x");
        nested.putSizeF("innerSizeF", new SizeF(0.5f, 2f));
        Bundle b = new Bundle();
        // Values chosen to catch narrowing: 1L << 40 does not fit an int, 300 does not fit a byte,
        // and the negative byte and int check the sign.
        b.putLong("long", 1L << 40);
        b.putInt("int", -7);
        b.putShort("short", (short) 300);
        b.putByte("byte", (byte) -2);
        b.putBoolean("boolean", true);
        b.putFloat("float", 1.5f);
        b.putDouble("double", 2.25);
        b.putChar("char", 'Z');
        b.putCharSequence("charSequence", new StringBuilder("seq"));
        // The accented letter checks that strings keep non-ASCII characters; the next line puts a
        // null value under a present key.
        b.putString("string", "héllo");
        b.putString("nullString", null);
        b.putLongArray("longArray", new long[]{1, -2});
        b.putIntArray("intArray", new int[]{3, 4, 5});
        b.putShortArray("shortArray", new short[]{6});
        b.putByteArray("byteArray", new byte[]{7, 8});
        b.putBooleanArray("booleanArray", new boolean[]{true, false});
        b.putFloatArray("floatArray", new float[]{9.5f});
        b.putDoubleArray("doubleArray", new double[]{10.25, 11});
        b.putCharArray("charArray", new char[]{'a', 'b'});
        b.putCharSequenceArray("charSequenceArray", new CharSequence[]{new StringBuilder("c"), null});
        // Arrays with an empty string and null elements, and below an empty list, so neither case
        // may be dropped.
        b.putStringArray("stringArray", new String[]{"d", "", null});
        b.putSize("size", new Size(640, 480));
        b.putSizeF("sizeF", new SizeF(1.25f, 3f));
        b.putBundle("bundle", nested);
        b.putIntegerArrayList("emptyList", new ArrayList<>());
        b.putIntegerArrayList("integerList", new ArrayList<>(Arrays.asList(1, 2)));
        b.putCharSequenceArrayList("charSequenceList", new ArrayList<>(Arrays.asList(new StringBuilder("e"), "f")));
        b.putStringArrayList("stringList", new ArrayList<>(Arrays.asList("g", "h")));
        return b;
    }

    private static void assertSameContent(Bundle expected, Bundle actual) {
        // Equal key sets first, so a key lost or added on the way fails before any value is
        // compared.
        assertEquals(expected.keySet(), actual.keySet());
        for (String key : expected.keySet()) {
            Object e = expected.get(key);
            Object a = actual.get(key);
            if (e instanceof Bundle) {
                assertSameContent((Bundle) e, (Bundle) a);
            } else if (e instanceof CharSequence) {
                // CharSequence values are compared as text, since the read-back object is never
                // the same StringBuilder and StringBuilder equality is by identity.
                assertEquals(key, e.toString(), a.toString());
            } else if (e instanceof CharSequence[]) {
                assertArrayEquals(key, Arrays.stream((CharSequence[]) e).map(c -> c == null ? null : c.toString()).toArray(),
                        Arrays.stream((CharSequence[]) a).map(c -> c == null ? null : c.toString()).toArray());
            } else if (e instanceof ArrayList) {
                // Lists are compared by their toString text, which covers a list holding a
                // StringBuilder.
                assertEquals(key, e.toString(), a.toString());
            } else {
                // Wrapping both values in one-element arrays lets Arrays.deepEquals compare
                // primitive arrays by content and handle null, as for the nullString key.
                assertTrue(key, Arrays.deepEquals(new Object[]{e}, new Object[]{a}));
            }
        }
    }

    @Test
    public void fileWithEveryValueKindReadsBack() throws IOException {
        // Two bundles back to back on one stream, each through its own writer and reader, as the
        // navigation stack stores its entries.
        Bundle first = everyKind();
        Bundle second = new Bundle();
        second.putSizeF("sizeF", new SizeF(4f, 5f));
        second.putInt("after", 42);
        File file = tmp.newFile("state.bin");
        try (OutputStream os = new FileOutputStream(file)) {
            BundleSerializer.writeBundle(new BundleWrapper(first), new SizeParcelWriter(os));
            BundleSerializer.writeBundle(new BundleWrapper(second), new SizeParcelWriter(os));
        }
        try (InputStream is = new FileInputStream(file)) {
            BundleWrapper readFirst = (BundleWrapper) BundleSerializer.readBundle(new SizeParcelReader(is), BundleWrapper.FACTORY);
            BundleWrapper readSecond = (BundleWrapper) BundleSerializer.readBundle(new SizeParcelReader(is), BundleWrapper.FACTORY);
            assertSameContent(first, readFirst.getBundle());
            assertSameContent(second, readSecond.getBundle());
            // The file ends right after the second bundle, so each reader consumed exactly its own
            // bundle.
            assertEquals(-1, is.read());
        }
    }

    @Test
    public void plainReaderRefusesSizeValuesAndUnknownTags() throws IOException {
        Bundle b = new Bundle();
        b.putSize("size", new Size(1, 2));
        b.putString("s", "kept");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plain writer cannot encode a Size, so it is stored as a null entry.
        BundleSerializer.writeBundle(new BundleWrapper(b), new BundleWriter(out));
        Bundle read = ((BundleWrapper) BundleSerializer.readBundle(
                new BundleReader(new ByteArrayInputStream(out.toByteArray())), BundleWrapper.FACTORY)).getBundle();
        assertTrue(read.containsKey("size"));
        assertNull(read.get("size"));
        assertEquals("kept", read.getString("s"));

        // Hand-made bytes the reader must refuse with an IOException; fail() throws an
        // AssertionError, which this catch does not take, so a read that succeeds fails the test.
        byte[] bad = {0, 0, 0, 1, 0, 1, 'k', 99};
        try {
            BundleSerializer.readBundle(new BundleReader(new ByteArrayInputStream(bad)), BundleWrapper.FACTORY);
            fail();
        } catch (IOException expected) {
        }
    }
}
