package org.galnevik.openctm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Decodes CTM files through the JNI library as app.loader.ShipLoader does (64 MB limit, load, readMesh).
 * Runs in Robolectric's sandbox like the app: JNI binds a library to one class loader per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CTMReaderTest {
    private static Mesh read(String path, int limit) throws CTMException {
        try (CTMReader reader = new CTMReader()) {
            reader.setMemoryLimit(limit);
            reader.loadFromFile(path);
            return reader.readMesh();
        }
    }

    /** The stand-in server's model files (stubs/data/models, made by ctmconv). */
    private static String resource(String name) {
        return new File("stubs/data/models", name).getPath();
    }

    @Test
    public void readsVerticesIndicesNormalsColorsAndRadius() throws Exception {
        // hull.ctm (MG1): 24 vertices, 12 triangles, normals and a "Color" map in the file
        Mesh mesh = read(resource("hull.ctm"), 64 * 1024 * 1024);
        FloatBuffer v = mesh.getVertices(), n = mesh.getNormals();
        IntBuffer t = mesh.getIndices();
        assertEquals(72, v.limit());
        assertEquals(36, t.limit());
        assertEquals(72, n.limit());
        assertTrue(v.isDirect() && t.isDirect() && n.isDirect());
        assertEquals(-6, v.get(0), 0);
        assertEquals(3, v.get(1), 0);
        assertEquals(-20, v.get(2), 0);
        assertEquals(-1, n.get(2), 0);
        for (int i = 0; i < t.limit(); i++)
            assertTrue(t.get(i) >= 0 && t.get(i) < 24);
        FloatBuffer color = mesh.getAttribute("Color").data;
        assertEquals(96, color.limit());
        assertEquals(1, color.get(0), 0);
        assertEquals(140 / 255f, color.get(1), 1e-3);
        assertEquals((float) Math.sqrt(6 * 6 + 3 * 3 + 20 * 20), mesh.getRadius(), 1e-4);
        mesh.close();
    }

    @Test
    public void generatesOutwardUnitNormalsWhenFileHasNone() throws Exception {
        // dart.ctm (MG2): a closed 5-point solid without normals
        Mesh mesh = read(resource("dart.ctm"), 64 * 1024 * 1024);
        FloatBuffer v = mesh.getVertices(), n = mesh.getNormals();
        assertEquals(15, n.limit());
        float[] c = new float[3];
        for (int i = 0; i < 15; i++)
            c[i % 3] += v.get(i) / 5;
        for (int i = 0; i < 15; i += 3) {
            float len = n.get(i) * n.get(i) + n.get(i + 1) * n.get(i + 1) + n.get(i + 2) * n.get(i + 2);
            assertEquals(1, len, 1e-4);
            float out = 0;
            for (int k = 0; k < 3; k++)
                out += n.get(i + k) * (v.get(i + k) - c[k]);
            assertTrue(out > 0);
        }
        assertEquals(15, mesh.getRadius(), 1e-3);
        mesh.close();
    }

    /** A file that does not decode: app.loader.ShipLoaderTest. */
    @Test
    public void fileOverTheMemoryLimitIsFatal() {
        // hull.ctm needs 1104 bytes decoded: over the limit is fatal (ShipLoader then drops the file)
        OutOfMemoryException e = assertThrows(OutOfMemoryException.class, () -> read(resource("hull.ctm"), 1024));
        assertTrue(e.fatal);
    }
}
