/*
 * Unlit program that draws per-vertex colors: initProgram looks up the vertex and color attributes
 * and the combined matrix uniform, and each useProgram uploads the matrix last given to
 * setMvpMatrix.
 */
package org.galnevik.jpgexplore.gl;

import android.content.Context;
import android.opengl.GLES20;

final class ColoredProgram extends ShaderProgram {

    private float[] mvpMatrix;

    /**
     * All three stay -1 until initProgram succeeds, since the base lookups throw rather than
     * return -1.
     */
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int mvpLocation = -1;

    ColoredProgram(Context context, int vertexSource, int fragmentSource) {
        super(context, vertexSource, fragmentSource);
    }

    @Override
    public int getColorLocation() {
        return colorLocation;
    }

    @Override
    public int getVertexLocation() {
        return positionLocation;
    }

    @Override
    public boolean initProgram() {
        if (super.initProgram()) {
            positionLocation = getAttribLocation("a_vertex");
            colorLocation = getAttribLocation("a_color");

            mvpLocation = getUniformLocation("u_projModelMatrix");
            return true;
        }
        return false;
    }

    @Override
    public void useProgram() {
        super.useProgram();
        // The array is held by reference, so later writes to it reach GL at the next useProgram.
        if (mvpMatrix != null) {
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        }
    }

    public void setMvpMatrix(float[] mvpMatrix) {
        this.mvpMatrix = mvpMatrix;
    }
}
