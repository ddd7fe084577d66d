/*
 * Callback for clicks on a ButtonBarLayout, reporting which button and its state.
 */
package org.galnevik.jpgexplore.adapter;

import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public interface ButtonBarListener {
    void onButtonBarClick(ButtonBarLayout view, int which, int state);
}
