// Stand-in for the spec table library's (com.evrencoskun.tableview, a 0.8.8-era TableView) sortable column header holder; written from its callers.
package com.evrencoskun.tableview.a.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evrencoskun.tableview.e.i;

/**
 * Column header holder that shows its column's sort order as a small arrow at its right edge
 * (up = ascending, down = descending, none = unsorted), drawn in the item view's overlay.
 */
public abstract class AbstractSorterViewHolder extends b_2 {
    private final Arrow arrow;

    public AbstractSorterViewHolder(View itemView) {
        super(itemView);
        arrow = new Arrow(itemView.getResources().getDisplayMetrics().density);
        itemView.getOverlay().add(arrow);
        itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                arrow.setBounds(0, 0, right - left, bottom - top));
    }

    /**
     * Sets the sort order this header shows.
     */
    public void a(i sortState) {
        arrow.setState(sortState == null ? i.UNSORTED : sortState);
    }

    private static final class Arrow extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float size;
        private i state = i.UNSORTED;

        Arrow(float density) {
            size = 5 * density;
            paint.setColor(0xFF7F7F7F);
        }

        void setState(i state) {
            this.state = state;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (state == i.UNSORTED) {
                return;
            }
            final Rect bounds = getBounds();
            final float x = bounds.right - 2 * size;
            final float y = bounds.exactCenterY();
            final float tip = state == i.ASCENDING ? -size / 2 : size / 2;
            path.reset();
            path.moveTo(x - size, y - tip);
            path.lineTo(x + size, y - tip);
            path.lineTo(x, y + tip);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
