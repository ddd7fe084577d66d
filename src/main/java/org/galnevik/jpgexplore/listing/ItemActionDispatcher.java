/*
 * Maps an integer action code to one navigation call for a trade item. It returns true when the
 * code is handled and false for any other code. Codes 0 through 10 open, in order: the buy screen,
 * hangar pledges, a shallow and then a default upgrade-path search, ship info for the item's ship
 * and then for its source ship, the owner's seller profile, similar market items, market upgrades
 * from and to the item's ship, and similar hangar items.
 */
package org.galnevik.jpgexplore.listing;

import android.content.Context;

import app.model.TradeItem;
import app.model.UpgradePath;
import app.search.ranking.SearchOptions;

import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.navigation.AppNavigator;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ItemActionDispatcher {

    public static boolean dispatchAction(Context context, TradeItem item, int event) {
        switch (event) {
            case 0:
                AppNavigator.openBuyItem(context, item);
                return true;
            case 1:
                AppNavigator.openHangarPledges(context, item);
                return true;
            case 2:
                // Codes 2 and 3 differ only in the preset options passed to the search, SHALLOW or
                // DEFAULT.
                AppNavigator.openUpgradePaths(context, new SearchParams.Builder(SearchOptions.SHALLOW.copy(), UpgradePath.fromItem(item)));
                return true;
            case 3:
                AppNavigator.openUpgradePaths(context, new SearchParams.Builder(SearchOptions.DEFAULT.copy(), UpgradePath.fromItem(item)));
                return true;
            case 4:
                AppNavigator.openBasicShipInfo(context, item.getShipId());
                return true;
            case 5:
                AppNavigator.openBasicShipInfo(context, item.getSourceShipId());
                return true;
            case 6:
                AppNavigator.openSellerProfile(context, item.getOwner());
                return true;
            case 7:
                AppNavigator.openMarketSimilar(context, item);
                return true;
            case 8:
                // The single identifier is wrapped in a new ArrayList because
                // Collections.singletonList returns a fixed-size list.
                AppNavigator.openMarketUpgradeFrom(context, new ArrayList<>(Collections.singletonList(item.getShipIdentifier())));
                return true;
            case 9:
                AppNavigator.openMarketUpgradeTo(context, new ArrayList<>(Collections.singletonList(item.getShipIdentifier())));
                return true;
            case 10:
                AppNavigator.openHangarSimilar(context, item);
                return true;
        }

        return false;
    }
}
