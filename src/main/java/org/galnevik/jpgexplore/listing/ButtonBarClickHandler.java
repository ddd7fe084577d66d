/*
 * Handles taps on a result row's button bar. The first button opens an upgrade-path search for
 * that result. The second adds the result to the cache target and the third removes it, and both
 * then make the adapter reapply its filter so the list reflects the change.
 */
package org.galnevik.jpgexplore.listing;

import android.content.Context;

import app.cache.store.CacheTarget;
import app.model.UpgradePath;
import app.search.ranking.Result;
import app.search.ranking.SearchOptions;

import org.galnevik.jpgexplore.AppConstants;
import org.galnevik.jpgexplore.filter.SearchParams;
import org.galnevik.jpgexplore.list.adapter.ButtonBarListener;
import org.galnevik.jpgexplore.list.adapter.UpgradePathAdapter;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;

public final class ButtonBarClickHandler implements ButtonBarListener<Result> {
    private final CacheTarget router;
    private final UpgradePathAdapter updater;

    public ButtonBarClickHandler(CacheTarget router, UpgradePathAdapter updater) {
        this.router = router;
        this.updater = updater;
    }

    private void openSearchResults(Context context, Result result) {
        // A result that yields no path makes the tap do nothing. Otherwise the search starts from
        // the app-wide configuration with alternatives and replacements turned on, and is built
        // leniently.
        UpgradePath path = UpgradePath.fromUpgradeList(result);
        if (path != null) {
            SearchOptions.Builder builder = new SearchOptions.Builder(AppConstants.CONFIG_INSTANCE);
            builder.setSearchAlternatives(true);
            builder.setSearchReplace(true);
            AppNavigator.openUpgradePaths(context, new SearchParams.Builder(builder.buildLenient(), path));
        }

    }

    @Override
    public void onButtonClick(ButtonBarLayout parent, Result item, int button) {
        // Buttons are identified by position, and any index other than 0, 1 or 2 is ignored.
        switch(button) {
            case 0:
                this.openSearchResults(parent.getContext(), item);
                break;
            case 1:
                this.router.addItem(item);
                this.updater.reapplyFilter();
                break;
            case 2:
                this.router.removeItem(item);
                this.updater.reapplyFilter();
        }

    }
}
