/*
 * Keeps one root view. ClickListener receives both the holder and the tapped view, so one listener
 * can serve many holders.
 */
package org.galnevik.jpgexplore.ui.upgrade;

import android.view.View;

public class ViewHolder {
    private final View view;

    ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public interface ClickListener {
        void onItemClick(ViewHolder viewHolder, View view);
    }
}
