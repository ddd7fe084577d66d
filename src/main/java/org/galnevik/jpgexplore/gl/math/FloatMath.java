package org.galnevik.jpgexplore.gl.math;

import java.util.Random;

/**
 * Static utility methods for doing more advanced float math.
 */
public final class FloatMath {

    /**
     * Seeded from the clock, so each run produces a different sequence.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    /**
     * Returns the cosine of the specified {@code float}.
     *
     * @param value
     *            the value of which to take the cosine.
     * @return the cosine of {@code value}.
     */
    public static float cosine(float value) {
        return (float) Math.cos(value);
    }

    /**
     * Computed in double. An input of 0 gives Infinity and a negative input gives NaN.
     */
    public static float inverseSqrt(float x) {
        return (float) (1 / Math.sqrt(x));
    }

    /**
     * Returns the sine of the specified {@code float}.
     *
     * @param value
     *            the value of which to take the sine.
     * @return the sine of {@code value}.
     */
    public static float sine(float value) {
        return (float) Math.sin(value);
    }

    public static float square(float a) {
        return a * a;
    }
}
