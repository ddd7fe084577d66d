/*
 * Builds a pointy-topped regular hexagon: the top and bottom vertices sit radius above and below
 * the center. The side vertices sit halfWidth to the left and right, half the radius up or down.
 * The getters expose the top and upper corners.
 */
package org.galnevik.jpgexplore.ui.shape;

public final class HexagonShape extends Shape {
    private static final double SQRT_3 = Math.sqrt(3.0);

    private float halfWidth;

    /**
     * halfWidth is cached here, so set the radius through this method before calling buildPath.
     * For radius 10, halfWidth is about 8.66.
     */
    @Override
    public void setRadius(float radius) {
        super.setRadius(radius);
        halfWidth = (float) (SQRT_3 * radius / 2.0);
    }

    public void buildPath() {
        float halfRadius = radius / 2f;
        path.reset();
        path.moveTo(centerX, centerY + radius);
        path.lineTo(centerX - halfWidth, centerY + halfRadius);
        path.lineTo(centerX - halfWidth, centerY - halfRadius);
        path.lineTo(centerX, centerY - radius);
        path.lineTo(centerX + halfWidth, centerY - halfRadius);
        path.lineTo(centerX + halfWidth, centerY + halfRadius);
        path.close();
    }

    public float getTopX() {
        return centerX;
    }

    public float getTopY() {
        return centerY - radius;
    }

    public float getRightX() {
        return centerX + halfWidth;
    }

    public float getUpperRightY() {
        return centerY - radius / 2f;
    }

    public float getLeftX() {
        return centerX - halfWidth;
    }

    public float getUpperLeftY() {
        return centerY - radius / 2f;
    }
}
