/*
 * Reads a mesh through a native import context. loadFromFile must fill the context before readMesh
 * pulls counts and direct buffers from it. After each native call whose result could mean failure,
 * checkError turns the context's error code into a typed exception. readMesh moves the native
 * handle into the returned Mesh and leaves this reader's handle at zero, so one reader yields one
 * mesh.
 */
package org.galnevik.openctm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class CTMReader extends CTMContext {
    public CTMReader() throws InternalException, OutOfMemoryException {
        // import context mode
        super(257);
    }

    private String getAttributeName(int i) throws CTMException {
        // attribute maps start at 2048, 1281 selects the map's name
        String name =  CTMJni.getAttribMapString(getHandle(), 2048 + i, 1281);
        // A null name alone is not an error: checkError throws only if the context recorded one,
        // otherwise null is returned and readMesh skips that map.
        if (name == null) {
            checkError("getAttributeMapName");
        }
        return name;
    }

    private float getAttributePrecision(int i) throws CTMException {
        // 1283 selects the map's precision
        float p = CTMJni.getAttribMapFloat(getHandle(), 2048 + i, 1283);
        // Zero is ambiguous, so the context's error code decides; with no error, zero is returned
        // as the precision.
        if (p == 0) {
            checkError("getAttributeMapPrecision");
        }
        return p;
    }

    private boolean getBooleanProperty(int property) throws CTMException {
        return getIntegerProperty(property) != 0;
    }

    private int getIntegerProperty(int property) throws CTMException {
        int v = CTMJni.getInteger(getHandle(), property);
        // Zero may be a legitimate value, for example a map count of zero, so an exception is
        // raised only when an error was recorded.
        if (v == 0) {
            checkError("getIntegerProperty");
        }
        else if (v < 0) {
            throw new CTMException("Integer value is more than signed 32 bit integer");
        }
        return v;
    }

    private FloatBuffer readFloatArray(int property, int count) throws CTMException {
        ByteBuffer byteBuffer = CTMJni.getDirectFloatArray(getHandle(), property, count);
        if (byteBuffer == null) {
            checkError("getDirectFloatArrayProperty");
            // With no recorded error the method returns null, and readMesh treats that as a
            // missing map.
            return null;
        }

        // The order is set before asFloatBuffer because the view takes the buffer's order at
        // creation; the read-only view keeps callers from writing into the shared memory.
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asFloatBuffer().asReadOnlyBuffer();
    }

    private IntBuffer readIntArray(int property, int count) throws CTMException {
        ByteBuffer byteBuffer = CTMJni.getDirectIntegerArray(getHandle(), property, count);
        if (byteBuffer == null) {
            checkError("getDirectIntegerArrayProperty");
            return null;
        }

        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asIntBuffer().asReadOnlyBuffer();
    }

    /**
     * Converts a nonzero error code into the matching exception, using the failing call's name as
     * the message.
     */
    private void checkError(String message) throws CTMException {
        int error = CTMJni.getError(getHandle());
        if (error != 0) {
            throw ExceptionFactory.fromErrorCode(error, message);
        }
    }

    private void generateNormals() throws CTMException {
        CTMJni.generateNormals(getHandle());
        checkError("generateNormals");
    }

    private float calculateRadius() throws CTMException {
        float radius = CTMJni.calcRadius(getHandle());
        if (radius == 0) {
            checkError("calcRadius");
        }

        return radius;
    }

    public void loadFromFile(String path) throws CTMException {
        CTMJni.loadFromFile(getHandle(), path);
        checkError("loadFromFile");
    }

    public Mesh readMesh() throws CTMException {
        Mesh.MeshBuilder b = new Mesh.MeshBuilder();

        // vertex count
        int vertexCount = getIntegerProperty(769);
        if (vertexCount == 0) {
            throw new InvalidMeshException("vertex count is zero");
        }

        // triangle count
        int triangleCount = getIntegerProperty(770);
        if (triangleCount == 0) {
            throw new InvalidMeshException("triangle count is zero");
        }

        // indices, vertices
        b.setIndices(readIntArray(1537, triangleCount * 3));
        b.setVertices(readFloatArray(1538, vertexCount * 3));

        // has normals
        boolean hasNormals = getBooleanProperty(771);
        // Missing normals are generated in the context first, so the normals read just below exist
        // in either case.
        if (!hasNormals) {
            generateNormals();
        }

        // normals
        b.setNormals(readFloatArray(1539, vertexCount * 3));

        // texture coordinate map count; maps start at 1792
        int uvMapCount = getIntegerProperty(772);
        if (uvMapCount > 0) {
            for (int i = 0; i < uvMapCount; i++) {
                // Two floats per vertex per map; a null buffer ends the loop, which also drops
                // every map after it.
                FloatBuffer a = readFloatArray(1792 + i, vertexCount * 2);
                if (a == null) {
                    break;
                }

                b.addTextureCoords(a);
            }
        }

        // attribute map count
        int attributeMapCount = getIntegerProperty(773);
        if (attributeMapCount > 0) {
            for (int i = 0; i < attributeMapCount; i++) {
                // Unlike texture maps, a failed attribute map is skipped with continue, so later
                // maps are still read; each one holds four floats per vertex.
                String name = getAttributeName(i);
                if (name == null) {
                    continue;
                }

                float precision = getAttributePrecision(i);
                FloatBuffer data = readFloatArray(2048 + i, vertexCount * 4);
                if (data == null) {
                    continue;
                }

                b.addAttribute(name, data, precision);
            }
        }

        // The radius is calculated after all arrays are read; a zero result is checked against the
        // error code.
        b.setRadius(calculateRadius());

        // Passing this moves the native handle into the Mesh, so closing this reader afterwards
        // frees nothing.
        return b.build(this);
    }

    /**
     * The limit goes to the native side without any error check afterwards.
     */
    public void setMemoryLimit(int limit){
        CTMJni.setMaxMemoryUsage(getHandle(), limit);
    }
}
