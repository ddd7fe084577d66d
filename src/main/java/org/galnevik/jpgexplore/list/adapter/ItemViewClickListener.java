/*
 * Callback for a click or long click on a search result's view.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.view.View;

import app.search.ranking.Result;

public interface ItemViewClickListener {
    void onItemViewClick(View v, Result result, boolean longClick);
}
