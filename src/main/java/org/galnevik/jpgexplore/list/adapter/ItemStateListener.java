/*
 * Callback reporting a boolean state change for a search result.
 */
package org.galnevik.jpgexplore.list.adapter;

import app.search.ranking.Result;

public interface ItemStateListener {
    void onItemStateChanged(boolean value, Result result);
}
