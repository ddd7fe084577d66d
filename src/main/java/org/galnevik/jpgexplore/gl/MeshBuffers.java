/*
 * Keeps one mesh's data in GL buffer objects and draws it as indexed triangles with a given shader
 * program. The first draw generates and uploads every buffer; later draws re-upload only the
 * normals, and only when the program's need for them changes. Color and normal buffers stay empty
 * when the data or the need is missing. close deletes the buffers and closes the mesh.
 */
package org.galnevik.jpgexplore.gl;

import android.opengl.GLES20;
import android.opengl.GLException;

import java.io.Closeable;
import java.nio.FloatBuffer;

import org.galnevik.openctm.Mesh;

public final class MeshBuffers implements Closeable {
    private final Mesh mesh;
    /**
     * Buffer names by index: 0 vertices, 1 triangle indices, 2 RGBA colors, 3 normals.
     */
    private final int[] buffers = new int[4];
    /**
     * Set by uploadBuffers when the mesh has a "Color" attribute; otherwise drawElements feeds
     * constant white.
     */
    private boolean hasColor;

    /**
     * Program the normal buffer was last sized for; bindProgram compares against it to skip
     * uploads when nothing changed.
     */
    private ShaderProgram program;
    private boolean initialized;
    private boolean lightEnabled;

    public MeshBuffers(Mesh mesh) {
        this.mesh = mesh;
    }

    /**
     * Sizes are bytes, 4 per float: a normals buffer with limit 300 uploads 1200 bytes, while no
     * lighting or no normals shrinks it to 0.
     */
    private void uploadNormals(boolean withLighting, boolean force) {
        if (force || lightEnabled != withLighting) {
            lightEnabled = withLighting;

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
            FloatBuffer buffer = mesh.getNormals();
            boolean upload = withLighting && buffer != null;
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, upload ? 4 * buffer.limit() : 0, upload ? buffer : null, GLES20.GL_STATIC_DRAW);
            checkGlError();
        }
    }

    private void bindProgram(ShaderProgram newProgram) {
        if (program != newProgram) {
            program = newProgram;
            uploadNormals(newProgram.hasNormals(), false);
        }
    }

    private void drawElements(ShaderProgram program) {
        program.useProgram();

        int vertLoc = program.getVertexLocation();
        if (vertLoc != -1) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            GLES20.glEnableVertexAttribArray(vertLoc);
            GLES20.glVertexAttribPointer(vertLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
        }

        int colorLoc = program.getColorLocation();
        if (colorLoc != -1) {
            if (hasColor) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
                GLES20.glEnableVertexAttribArray(colorLoc);
                GLES20.glVertexAttribPointer(colorLoc, 4, GLES20.GL_FLOAT, false, 0, 0);
            } else {
                // With the array disabled, GL uses this constant, so colorless meshes draw white.
                GLES20.glVertexAttrib3f(colorLoc, 1, 1, 1);
            }
        }

        int normLoc = program.getNormalLocation();
        if (normLoc != -1) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
            GLES20.glEnableVertexAttribArray(normLoc);
            GLES20.glVertexAttribPointer(normLoc, 3, GLES20.GL_FLOAT, false, 0, 0);
        }

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
        // 32-bit indices need the OES_element_index_uint extension on OpenGL ES 2.0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndices().limit(), GLES20.GL_UNSIGNED_INT, 0);

        // Arrays are disabled after the draw so none stays enabled for the next program's
        // locations.
        if (normLoc != -1) {
            GLES20.glDisableVertexAttribArray(normLoc);
        }

        if (colorLoc != -1 && hasColor) {
            GLES20.glDisableVertexAttribArray(colorLoc);
        }

        if (vertLoc != -1) {
            GLES20.glDisableVertexAttribArray(vertLoc);
        }
        checkGlError();
    }

    private static void checkGlError() {
        int errorCode = GLES20.glGetError();
        if (errorCode != GLES20.GL_NO_ERROR) {
            throw new GLException(errorCode);
        }
    }

    private void uploadBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * mesh.getVertices().limit(), mesh.getVertices(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 4 * mesh.getIndices().limit(), mesh.getIndices(), GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
        FloatBuffer colorData = null;
        int colorSize = 0;
        Mesh.Attribute colorAttr = mesh.getAttribute("Color");
        if (colorAttr != null) {
            hasColor = true;
            // Color data must hold four floats per vertex to match the size-4 pointer in
            // drawElements.
            colorSize = 4 * colorAttr.data.limit();
            colorData = colorAttr.data;
        } else {
            hasColor = false;
        }
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, colorSize, colorData, GLES20.GL_STATIC_DRAW);
        checkGlError();
    }

    public void draw(ShaderProgram program) {
        // init must run first: bindProgram may write into buffers[3], which init creates.
        init(program, false);
        bindProgram(program);
        drawElements(program);
    }

    public void init(ShaderProgram program, boolean force) {
        if (!initialized || force) {
            // force is used after context recreation; old names are not deleted, and setting
            // program here lets the next bindProgram skip a second normal upload.
            initialized = true;
            this.program = program;

            GLES20.glGenBuffers(buffers.length, buffers, 0);
            uploadBuffers();
            uploadNormals(program.hasNormals(), true);
        }
    }

    @Override
    public void close() {
        if (initialized) {
            GLES20.glDeleteBuffers(buffers.length, buffers, 0);
            initialized = false;
        }
        // The mesh is closed even if no buffers were ever created.
        mesh.close();
    }

    public Mesh getMesh() {
        return mesh;
    }
}
