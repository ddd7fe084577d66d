// Stand-in for the obfuscated path-view library (package b.b) the deck map is built on: the image view
// that shows a vector drawable's named paths, finds them by name, reports taps on them and lets them
// be recoloured; pan and zoom come from the view transformer c_2.
package b.b;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.PathParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class d_2 extends AppCompatImageView {
    private static final String TAG = "PathView";
    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight);
    private static final int[] GROUP_ATTRS = sorted(android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.rotation, android.R.attr.scaleX, android.R.attr.scaleY,
            android.R.attr.translateX, android.R.attr.translateY);
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.strokeColor, android.R.attr.strokeWidth);
    private static final int SELECTED_COLOR = 0xFFFFD600;

    private final List<a_2> paths = new ArrayList<>();
    private float viewportWidth = 1f;
    private float viewportHeight = 1f;
    private b.b.b.a_2 pathClickListener;
    private c_2 viewTransformer;
    private int suspendCount;

    public d_2(Context context) {
        super(context);
    }

    public d_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public d_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }

    /**
     * Shows the paths of a vector drawable resource. A resource that cannot be read leaves the
     * view empty.
     */
    public void setVectorDrawable(int resId) {
        paths.clear();
        int width = 0;
        int height = 0;
        Resources res = getResources();
        try (XmlResourceParser parser = res.getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Deque<Matrix> groups = new ArrayDeque<>();
            groups.push(new Matrix());
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("vector".equals(tag)) {
                        // The vector's android:alpha, tint and autoMirrored attributes are not
                        // read in this stub, while the platform's VectorDrawable applies them.
                        TypedArray a = res.obtainAttributes(attrs, VECTOR_ATTRS);
                        width = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.width), 0);
                        height = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.height), 0);
                        // A missing viewport size falls back to the vector's width or height in
                        // pixels, and a missing size to 0, with no error; the platform's
                        // VectorDrawable instead rejects a vector tag whose width, height,
                        // viewportWidth or viewportHeight is not above 0.
                        viewportWidth = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), width);
                        viewportHeight = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), height);
                        a.recycle();
                    } else if ("group".equals(tag)) {
                        groups.push(readGroup(res, attrs, groups.peek()));
                    } else if ("path".equals(tag)) {
                        a_2 path = readPath(res, attrs, groups.peek());
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                    groups.pop();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed read vector drawable " + resId, e);
            paths.clear();
        }
        setImageDrawable(new PathsDrawable(width, height));
        if (viewTransformer != null) {
            viewTransformer.reset();
        }
    }

    private static Matrix readGroup(Resources res, AttributeSet attrs, Matrix parent) {
        TypedArray a = res.obtainAttributes(attrs, GROUP_ATTRS);
        float pivotX = a.getFloat(index(GROUP_ATTRS, android.R.attr.pivotX), 0f);
        float pivotY = a.getFloat(index(GROUP_ATTRS, android.R.attr.pivotY), 0f);
        Matrix m = new Matrix();
        m.postTranslate(-pivotX, -pivotY);
        m.postScale(a.getFloat(index(GROUP_ATTRS, android.R.attr.scaleX), 1f), a.getFloat(index(GROUP_ATTRS, android.R.attr.scaleY), 1f));
        m.postRotate(a.getFloat(index(GROUP_ATTRS, android.R.attr.rotation), 0f));
        m.postTranslate(pivotX + a.getFloat(index(GROUP_ATTRS, android.R.attr.translateX), 0f),
                pivotY + a.getFloat(index(GROUP_ATTRS, android.R.attr.translateY), 0f));
        a.recycle();
        m.postConcat(parent);
        return m;
    }

    private a_2 readPath(Resources res, AttributeSet attrs, Matrix group) {
        // Only these five path attributes are read, and without a theme. So fillAlpha,
        // strokeAlpha, fillType, the trimPath values and any clip-path element have no effect in
        // this stub, although the platform's VectorDrawable applies all of them.
        TypedArray a = res.obtainAttributes(attrs, PATH_ATTRS);
        try {
            String data = a.getString(index(PATH_ATTRS, android.R.attr.pathData));
            if (data == null) {
                return null;
            }
            Path path = PathParser.createPathFromPathData(data);
            path.transform(group);
            return new a_2(this, a.getString(index(PATH_ATTRS, android.R.attr.name)), path,
                    a.getColor(index(PATH_ATTRS, android.R.attr.fillColor), 0),
                    a.getColor(index(PATH_ATTRS, android.R.attr.strokeColor), 0),
                    a.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0f));
        } finally {
            a.recycle();
        }
    }

    /**
     * The named path, or null when there is none. With several paths of one name the first is
     * returned.
     */
    public a_2 a(String name) {
        for (a_2 path : paths) {
            if (name != null && name.equals(path.b())) {
                return path;
            }
        }
        return null;
    }

    public void setOnPathClickListener(b.b.b.a_2 listener) {
        pathClickListener = listener;
    }

    /**
     * The transformer receives the view's touches and drives its image matrix.
     */
    public void setViewTransformer(c_2 transformer) {
        viewTransformer = transformer;
        if (transformer != null) {
            transformer.reset();
        }
    }

    /** Suspends redrawing while paths are changed; {@link #d()} resumes it. */
    public void c() {
        suspendCount++;
    }

    /** Resumes redrawing after {@link #c()} and redraws the changed paths. */
    public void d() {
        if (suspendCount > 0) {
            suspendCount--;
        }
        if (suspendCount == 0) {
            invalidate();
        }
    }

    void onPathChanged() {
        if (suspendCount == 0) {
            invalidate();
        }
    }

    /**
     * Finds the topmost path under a point in view coordinates and reports it to the listener.
     */
    boolean performPathClick(float x, float y) {
        Drawable drawable = getDrawable();
        if (drawable == null || paths.isEmpty()) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!getImageMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        Rect bounds = drawable.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return false;
        }
        float vx = (point[0] - bounds.left) * viewportWidth / bounds.width();
        float vy = (point[1] - bounds.top) * viewportHeight / bounds.height();
        for (int i = paths.size() - 1; i >= 0; i--) {
            a_2 path = paths.get(i);
            if (path.contains(vx, vy, Math.max(viewportWidth, viewportHeight))) {
                if (pathClickListener != null) {
                    pathClickListener.a(path);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewTransformer != null) {
            viewTransformer.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewTransformer != null && viewTransformer.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Draws the paths in file order, scaled from the viewport to the drawable's bounds.
     */
    private final class PathsDrawable extends Drawable {
        private final int width;
        private final int height;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PathsDrawable(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int save = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            for (a_2 path : paths) {
                if (path.a() != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(path.a());
                    canvas.drawPath(path.path, paint);
                }
                if (path.isSelected() || (path.strokeColor != 0 && path.strokeWidth > 0)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(path.isSelected() ? SELECTED_COLOR : path.strokeColor);
                    paint.setStrokeWidth(Math.max(path.strokeWidth, 1f));
                    canvas.drawPath(path.path, paint);
                }
            }
            canvas.restoreToCount(save);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        /**
         * Alpha and colour filters are dropped here, so ImageView.setImageAlpha and setColorFilter
         * on this view leave the paths unchanged, whereas platform drawables such as
         * VectorDrawable apply them.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
