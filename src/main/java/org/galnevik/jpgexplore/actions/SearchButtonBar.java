/*
 * Builds the round-button group shown for a search result, with labels chosen from string
 * resources. bind must be called for each result: it drops earlier factories and adds one group
 * built from the current searchEnabled flag and from whether the settings store already holds the
 * result. setSearchEnabled only takes effect at the next bind.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;
import android.content.res.Resources;

import app.cache.store.CacheTarget;
import app.search.ranking.Result;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ButtonGroupView;

public final class SearchButtonBar extends ButtonBarLayout.ButtonBuilder {

    private final CacheTarget settings;

    private boolean searchEnabled;

    public SearchButtonBar(CacheTarget settings) {
        this.settings = settings;
    }

    /**
     * Slot 0 is filled only when search is enabled. The favorite button goes to slot 2 when the
     * result is already stored and to slot 1 otherwise, so exactly one of those two slots gets
     * text.
     */
    private ButtonGroupView.ButtonGroupBuilder buildButtons(Context context, Result model) {
        final ButtonGroupView.ButtonGroupBuilder group = new ButtonGroupView.ButtonGroupBuilder();
        final Resources res = context.getResources();

        group.setGroupName(null);
        group.setButtonLayout(R.layout.round_button);

        if (searchEnabled) {
            group.setButtonText(0,
                    res.getString(R.string.button_search,
                            res.getString(R.string.button_replace)));
        }

        // Both favorite labels format the same template, with the remove or add word as its
        // argument.
        if (settings.containsItem(model)) {
            group.setButtonText(2,
                    res.getString(R.string.button_favorite,
                            res.getString(R.string.button_remove)));
        } else {
            group.setButtonText(1,
                    res.getString(R.string.button_favorite,
                            res.getString(R.string.button_add)));
        }

        return group;
    }

    /**
     * Clearing first keeps repeated binds from stacking groups from earlier results.
     */
    public void bind(Context context, Result model) {
        clearFactories();

        addFactory(buildButtons(context, model));
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }
}
