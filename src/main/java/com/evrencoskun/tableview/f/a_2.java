package com.evrencoskun.tableview.f;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a_2 {
    /**
     * Forces an exact width. The layout params must be a RecyclerView.LayoutParams; height stays at the last measured
     * value, 0 on a never-measured view.
     */
    public static void a(View view, int width) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.width = width;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        view.requestLayout();
    }
}
