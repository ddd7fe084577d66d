// Stand-in for the obfuscated path-view library (package b.b) the deck map is built on: one named path of the vector image.
package b.b;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A path of the vector drawable shown by {@link d_2}, with its android:name, its shape in viewport
 * units and an ARGB fill colour. Changes redraw the owning view.
 */
public class a_2 {
    private final d_2 owner;
    private final String name;
    final Path path;
    private int fillColor;
    final int strokeColor;
    final float strokeWidth;
    private boolean selected;
    private Region hitRegion;
    private float hitScale;

    a_2(d_2 owner, String name, Path path, int fillColor, int strokeColor, float strokeWidth) {
        this.owner = owner;
        this.name = name;
        this.path = path;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    /** The path's android:name. */
    public String b() {
        return name;
    }

    /** The ARGB fill colour. */
    public int a() {
        return fillColor;
    }

    /** Sets the ARGB fill colour. */
    public void a(int color) {
        fillColor = color;
        owner.onPathChanged();
    }

    /** Marks the path as selected, which draws its outline in the view's highlight colour. */
    public void a(boolean selected) {
        this.selected = selected;
        owner.onPathChanged();
    }

    boolean isSelected() {
        return selected;
    }

    /**
     * True when the viewport point lies inside the filled shape. The shape is tested at a fixed
     * resolution of about 1000 units across the viewport, since regions are whole-numbered.
     */
    boolean contains(float x, float y, float viewportSize) {
        if (hitRegion == null) {
            hitScale = 1000f / Math.max(1f, viewportSize);
            Path scaled = new Path(path);
            Matrix m = new Matrix();
            m.setScale(hitScale, hitScale);
            scaled.transform(m);
            RectF bounds = new RectF();
            scaled.computeBounds(bounds, true);
            hitRegion = new Region();
            hitRegion.setPath(scaled, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        }
        return hitRegion.contains(Math.round(x * hitScale), Math.round(y * hitScale));
    }
}
