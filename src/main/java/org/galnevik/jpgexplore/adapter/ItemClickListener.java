/*
 * Callback for short and long clicks on a list item at a position.
 */
package org.galnevik.jpgexplore.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int which, boolean longClick);
}
