/*
 * Base for shapes that keep a center, a radius and one reused Path. Subclasses rebuild that path
 * from these fields, and getPath returns the same instance each time, so callers see later
 * rebuilds.
 */
package org.galnevik.jpgexplore.ui.shape;

import android.graphics.Path;

public abstract class Shape {
    protected final Path path = new Path();

    protected float centerX;
    protected float centerY;
    protected float radius;

    public final float getCenterX() {
        return centerX;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public final void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final Path getPath() {
        return path;
    }

    public final float getRadius() {
        return radius;
    }
}
