/*
 * Callback reporting a tap on a button bar, with the row's typed item.
 */
package org.galnevik.jpgexplore.list.adapter;

import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public interface ButtonBarListener<T> {
    void onButtonClick(ButtonBarLayout buttonBar, T item, int resourceId);
}
