/*
 * Callback for long clicks on a list item at a position.
 */
package org.galnevik.jpgexplore.adapter;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(View view, int which, boolean longClick);
}
