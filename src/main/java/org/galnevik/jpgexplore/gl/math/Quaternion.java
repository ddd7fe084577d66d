/*
 * Static helpers that treat four consecutive floats at an offset as a quaternion laid out x, y, z,
 * w, with w at offset + 3. fromEuler builds a unit quaternion from three angles. toMatrix expands
 * one into a 16-float matrix, which is the form RotationMatrix multiplies with. multiply applies
 * one to a 3-vector, and multiplyConjugate combines two in place. Every method works on
 * caller-owned arrays and allocates nothing, so each offset needs four free slots (sixteen for a
 * matrix).
 */
package org.galnevik.jpgexplore.gl.math;

/**
 * The class is abstract with only static members, so it is used as a namespace and never
 * instantiated.
 */
public abstract class Quaternion {

    /**
     * Returns the squared length of this quaternion.
     *
     * @return the squared length of this quaternion.
     */
    public static float lengthSquared(float[] values, int valuesOffset) {
        // Sums the squares of all four components without taking the root; normalize takes the
        // inverse root of this value.
        return FloatMath.square(values[valuesOffset + 3]) +
               FloatMath.square(values[valuesOffset]) +
               FloatMath.square(values[valuesOffset + 1]) +
               FloatMath.square(values[valuesOffset + 2]);
    }

    public static void fromEuler(float[] values, int valuesOffset, float rotX, float rotY, float rotZ) {
        // The angles are in radians and are halved, because quaternion components use the sine and
        // cosine of half the rotation. rotZ maps to roll, rotY to pitch and rotX to yaw.
        float roll = rotZ * 0.5f;
        float sinRoll = FloatMath.sine(roll);
        float cosRoll = FloatMath.cosine(roll);
        float pitch = rotY * 0.5f;
        float sinPitch = FloatMath.sine(pitch);
        float cosPitch = FloatMath.cosine(pitch);
        float yaw = rotX * 0.5f;
        float sinYaw = FloatMath.sine(yaw);
        float cosYaw = FloatMath.cosine(yaw);

        float cosPitchCosRoll = cosPitch * cosRoll;
        float sinPitchSinRoll = sinPitch * sinRoll;
        float cosPitchSinRoll = cosPitch * sinRoll;
        float sinPitchCosRoll = sinPitch * cosRoll;

        // As an example, rotX = π with the other angles 0 gives yaw = π/2. Then w = 1·0 − 0 = 0, x
        // = 1·1 + 0 = 1 and y = z = 0, so the result is (1, 0, 0, 0), a half turn about X.
        values[valuesOffset + 3] = cosPitchCosRoll * cosYaw - sinPitchSinRoll * sinYaw;
        values[valuesOffset] = cosPitchCosRoll * sinYaw + sinPitchSinRoll * cosYaw;
        values[valuesOffset + 1] = sinPitchCosRoll * cosYaw + cosPitchSinRoll * sinYaw;
        values[valuesOffset + 2] = cosPitchSinRoll * cosYaw - sinPitchCosRoll * sinYaw;

        // In exact arithmetic the product of these half-angle terms already has unit length, so
        // this only removes float rounding.
        Quaternion.normalize(values, valuesOffset);
    }

    public static void toMatrix(float[] matrixDest, int matrixOffset, float[] quaternion, int quaterionOffset) {
        // All 16 slots from matrixOffset are overwritten. The 1 − 2(…) diagonal terms give a pure
        // rotation only for a unit-length input.
        float x = quaternion[quaterionOffset];
        float y = quaternion[quaterionOffset + 1];
        float z = quaternion[quaterionOffset + 2];
        float w = quaternion[quaterionOffset + 3];

        // Each pairwise product is computed once and reused across the matrix entries.
        float xx = x * x;
        float xy = x * y;
        float xz = x * z;
        float xw = x * w;

        float yy = y * y;
        float yz = y * z;
        float yw = y * w;

        float zz = z * z;
        float zw = z * w;

        // Slots 0–2, 4–6 and 8–10 form the 3×3 rotation block. The identity (0, 0, 0, 1) makes
        // every cross term 0 and every diagonal entry 1.
        matrixDest[matrixOffset] = 1 - 2 * (yy + zz);
        matrixDest[matrixOffset + 1] = 2 * (xy - zw);
        matrixDest[matrixOffset + 2] = 2 * (xz + yw);

        matrixDest[matrixOffset + 4] = 2 * (xy + zw);
        matrixDest[matrixOffset + 5] = 1 - 2 * (xx + zz);
        matrixDest[matrixOffset + 6] = 2 * (yz - xw);

        matrixDest[matrixOffset + 8] = 2 * (xz - yw);
        matrixDest[matrixOffset + 9] = 2 * (yz + xw);
        matrixDest[matrixOffset + 10] = 1 - 2 * (xx + yy);

        // The remaining slots are cleared and slot 15 is set to 1, so the matrix carries no
        // translation or projection part.
        matrixDest[matrixOffset + 3] = 0;
        matrixDest[matrixOffset + 7] = 0;
        matrixDest[matrixOffset + 11] = 0;

        matrixDest[matrixOffset + 12] = 0;
        matrixDest[matrixOffset + 13] = 0;
        matrixDest[matrixOffset + 14] = 0;
        matrixDest[matrixOffset + 15] = 1;
    }

    public static void multiply(float[] values, int valuesOffset,
                                float[] lhs, int lhsOffset,
                                float[] rhs, int rhsOffset) {
        // rhs is read as a 3-vector, and only three floats are written at valuesOffset. For a unit
        // lhs the result is rhs rotated by lhs, in the expanded form of q·v·q̄. All inputs are
        // copied to locals before any write, so values may alias lhs or rhs.
        float x = lhs[lhsOffset];
        float y = lhs[lhsOffset + 1];
        float z = lhs[lhsOffset + 2];
        float w = lhs[lhsOffset + 3];

        float vx = rhs[rhsOffset];
        float vy = rhs[rhsOffset + 1];
        float vz = rhs[rhsOffset + 2];

        float ww = w * w;
        float yy2 = y * 2;
        float zz2 = z * 2;

        float xx = x * x;
        float zz = z * z;
        float yy = y * y;

        // For example, lhs = (0, 0, 1, 0), a half turn about Z, applied to v = (1, 0, 0) leaves
        // only −zz·vx here, giving −1. The y and z results are both 0.
        values[valuesOffset] = ww * vx +
                                yy2 * w * vz -
                                zz2 * w * vy +
                                xx * vx +
                                yy2 * x * vy +
                                zz2 * x * vz -
                                zz * vx -
                                yy * vx;

        float xx2 = x * 2;
        float ww2 = 2 * w;

        values[valuesOffset + 1] = xx2 * y * vx +
                                    yy * vy +
                                    zz2 * y * vz +
                                    ww2 * z * vx -
                                    zz * vy +
                                    ww * vy -
                                    xx2 * w * vz -
                                    xx * vy;

        values[valuesOffset + 2] = xx2 * z * vx +
                                    yy2 * z * vy +
                                    zz * vz -
                                    ww2 * y * vx -
                                    yy * vz +
                                    ww2 * x * vy -
                                    xx * vz +
                                    ww * vz;
    }

    /**
     * Divides this quaternion by its length, normalizing the quaternion.
     */
    public static void normalize(float[] values, int valuesOffset) {
        // For example, (0, 0, 3, 4) has squared length 25 and inverse root 0.2, which gives (0, 0,
        // 0.6, 0.8). A zero quaternion yields 1/0 = Infinity, and 0 × Infinity makes every
        // component NaN.
        float len = FloatMath.inverseSqrt(lengthSquared(values, valuesOffset));
        values[valuesOffset] *= len;
        values[valuesOffset + 1] *= len;
        values[valuesOffset + 2] *= len;
        values[valuesOffset + 3] *= len;
    }

    public static void multiplyConjugate(float[] values, int valuesOffset,
                                         float[] rhs, int rhsOffset) {
        // Replaces values with the Hamilton product values × rhs, both in x, y, z, w order. All
        // eight inputs are read into locals first because the writes below overwrite values.
        float x = values[valuesOffset];
        float y = values[valuesOffset + 1];
        float z = values[valuesOffset + 2];
        float w = values[valuesOffset + 3];

        float vx = rhs[rhsOffset];
        float vy = rhs[rhsOffset + 1];
        float vz = rhs[rhsOffset + 2];
        float vw = rhs[rhsOffset + 3];

        // With rhs set to the identity (0, 0, 0, 1), each line reduces to the matching input
        // component, so values is left unchanged.
        values[valuesOffset + 3] = -x * vx - y * vy - z * vz + w * vw;
        values[valuesOffset] = x * vw + y * vz - z * vy + w * vx;
        values[valuesOffset + 1] = -x * vz + y * vw + z * vx + w * vy;
        values[valuesOffset + 2] = x * vy - y * vx + z * vw + w * vz;
    }

    public static void setIdentity(float[] values, int valuesOffset) {
        // Sets (0, 0, 0, 1), the quaternion for no rotation.
        values[valuesOffset + 3] = 1;
        values[valuesOffset] = 0;
        values[valuesOffset + 1] = 0;
        values[valuesOffset + 2] = 0;
    }
}
