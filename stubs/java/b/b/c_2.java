// Stand-in for the obfuscated path-view library (package b.b) the deck map is built on: the view
// transformer that pans and zooms the image matrix and turns taps into path clicks.
package b.b;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Drag pans, pinch zooms (1x to 8x of the fitted size) and a single tap clicks the path under it.
 */
public class c_2 extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_ZOOM = 8f;

    private final d_2 view;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;

    public c_2(Context context, d_2 view) {
        this.view = view;
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Fits the whole drawable into the view, centred. Does nothing before the view has a size.
     */
    void reset() {
        Drawable drawable = view.getDrawable();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, (height - drawable.getIntrinsicHeight() * scale) / 2f);
        zoom = 1f;
        view.setImageMatrix(matrix);
    }

    boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return view.performPathClick(e.getX(), e.getY());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        matrix.postTranslate(-distanceX, -distanceY);
        view.setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
        float factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
