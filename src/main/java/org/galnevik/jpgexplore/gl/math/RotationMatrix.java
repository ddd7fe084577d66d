/*
 * Multiplies a 4×4 matrix by the rotation matrix of a quaternion, expanding the quaternion into a
 * shared static scratch buffer so that no array is allocated per call.
 */
package org.galnevik.jpgexplore.gl.math;

import android.opengl.Matrix;

public abstract class RotationMatrix extends Matrix {

    private static final float[] scratchMatrix = new float[32];

    public static void multiplyByRotation(float[] result, int resultOffset,
                                          float[] lhs, int lhsOffset,
                                          float[] rhs, int rhsOffset) {
        // The lock keeps another thread from overwriting the shared scratch between toMatrix and
        // multiplyMM. The result is lhs × rotation.
        synchronized (scratchMatrix) {
            Quaternion.toMatrix(scratchMatrix, 0, rhs, rhsOffset);
            Matrix.multiplyMM(result, resultOffset, lhs, lhsOffset, scratchMatrix, 0);
        }
    }
}
