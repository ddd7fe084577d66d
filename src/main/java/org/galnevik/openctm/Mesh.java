/*
 * Holds the buffers of one loaded mesh and owns the native context they came from, which it
 * releases in close. MeshBuilder gathers the arrays, maps and radius, and build passes them with a
 * context to the private constructor. The constructor rejects missing indices or vertices before
 * taking ownership of the context. The list and map are assigned by reference from the builder, so
 * anything added to the builder after build also appears in the mesh.
 */
package org.galnevik.openctm;

import java.io.Closeable;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Mesh implements Closeable {
    private final IntBuffer indices;
    private final FloatBuffer vertices;
    private final FloatBuffer normals;
    private final List<FloatBuffer> textureCoords;
    private final Map<String, Attribute> attributes;
    private final float radius;

    /**
     * Holds the handle moved out of the caller's context; it is null when build received null, and
     * then close does nothing.
     */
    private final CTMContext context;

    private Mesh(MeshBuilder b, CTMContext context) throws InvalidMeshException {
        if (b.indices == null)
            throw new InvalidMeshException("indices is empty");
        if (b.vertices == null)
            throw new InvalidMeshException("vertices is empty");

        // Validation runs before the move, so a rejected build leaves the handle with the caller's
        // context instead of losing it.
        this.context = CTMContext.move(context);

        this.indices = b.indices;
        this.vertices = b.vertices;
        this.normals = b.normals;
        this.textureCoords = b.textureCoords;
        this.attributes = b.attributes;
        this.radius = b.radius;
    }

    /**
     * Returns null for an unknown name; if a name was added twice, the last buffer wins because
     * the builder stores attributes in a HashMap.
     */
    public Attribute getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void close() {
        if (context != null)
            context.close();
    }

    public IntBuffer getIndices() {
        return indices;
    }

    public FloatBuffer getNormals() {
        return normals;
    }

    public float getRadius() {
        return radius;
    }

    public FloatBuffer getVertices() {
        return vertices;
    }

    public static class Attribute {
        public final FloatBuffer data;
        public final float precision;

        public Attribute(FloatBuffer data, float precision) {
            this.data = data;
            this.precision = precision;
        }
    }

    public static class MeshBuilder {
        private FloatBuffer vertices;
        private FloatBuffer normals;
        private IntBuffer indices;
        private float radius;
        /**
         * Keeps texture coordinate maps in the order they were added.
         */
        private final List<FloatBuffer> textureCoords = new LinkedList<FloatBuffer>();
        private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

        public Mesh build(CTMContext context) throws InvalidMeshException {
            return new Mesh(this, context);
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void addAttribute(String name, FloatBuffer data, float precision) {
            attributes.put(name, new Attribute(data, precision));
        }

        public void addTextureCoords(FloatBuffer data) {
            textureCoords.add(data);
        }

        public void setIndices(IntBuffer indices) {
            this.indices = indices;
        }

        public void setVertices(FloatBuffer vertices) {
            this.vertices = vertices;
        }

        public void setNormals(FloatBuffer normals) {
            this.normals = normals;
        }
    }
}
