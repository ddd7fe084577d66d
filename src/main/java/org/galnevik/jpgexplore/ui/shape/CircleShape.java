/*
 * Makes the path one clockwise circle around the center at the current radius.
 */
package org.galnevik.jpgexplore.ui.shape;

import android.graphics.Path;

public final class CircleShape extends Shape {
    public void buildPath() {
        path.reset();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }
}
