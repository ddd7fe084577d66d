/*
 * Receives a row click or long click as its typed item.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T item, boolean longClick);
}
