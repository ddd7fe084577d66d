/*
 * Opens an upgrade-path search that starts from a trade item, with options derived from the
 * caller's base options. The sell variant searches to depth 4 without alternatives. The buy
 * variant searches only to depth 1 with alternatives. Both turn off multithreading and build the
 * options leniently.
 */
package org.galnevik.jpgexplore.listing;

import android.content.Context;

import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;

import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.navigation.AppNavigator;

public abstract class ItemLauncher {
    public static void openSellSearch(Context context, TradeItem model, SearchOptions options) {
        SearchOptions.Builder builder = new SearchOptions.Builder(options);
        builder.setMaxDepth(4);
        builder.setSearchAlternatives(false);
        builder.setMultiThread(false);
        AppNavigator.openUpgradePaths(context, new SearchParams.Builder(builder.buildLenient(), UpgradePath.fromItem(model)));
    }

    public static void openBuySearch(Context context, TradeItem model, SearchOptions options) {
        SearchOptions.Builder builder = new SearchOptions.Builder(options);
        builder.setMaxDepth(1);
        builder.setSearchAlternatives(true);
        builder.setMultiThread(false);
        AppNavigator.openUpgradePaths(context, new SearchParams.Builder(builder.buildLenient(), UpgradePath.fromItem(model)));
    }
}
