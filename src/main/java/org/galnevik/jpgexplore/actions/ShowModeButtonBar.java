/*
 * Builds the single round button that names the current display mode of a ShowModeFilter. The
 * label is the display-mode template filled with the total-price or remaining-price word. bind
 * replaces any earlier factory with a freshly built group, so it is called again whenever the mode
 * changes.
 */
package org.galnevik.jpgexplore.actions;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.search.ranking.Direction;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.filter.ShowModeFilter;
import org.galnevik.jpgexplore.ui.ButtonBarLayout;
import org.galnevik.jpgexplore.ui.ButtonGroupView;

public final class ShowModeButtonBar extends ButtonBarLayout.ButtonBuilder {

    private static final String TAG = "l";

    private ButtonGroupView.ButtonGroupBuilder buildButtons(Context context, ShowModeFilter searchParams) {
        final ButtonGroupView.ButtonGroupBuilder group = new ButtonGroupView.ButtonGroupBuilder();
        final Resources res = context.getResources();

        group.setGroupName(null);
        group.setButtonLayout(R.layout.round_button);

        final String buttonText;
        final Direction showMode = searchParams.getShowMode();

        // ORDINAL maps to the total-price word and REMAINING to the remaining-price word.
        switch (showMode) {
            case ORDINAL:
                buttonText = res.getString(R.string.button_display_mode, res.getString(R.string.button_total_price));
                break;
            case REMAINING:
                buttonText = res.getString(R.string.button_display_mode, res.getString(R.string.button_remaining_price));
                break;
            // Any other Direction value is logged, and the group is returned with no button text
            // at all rather than with a guessed label.
            default:
                Log.w(TAG, "Unhandled show algorithm mode: " + showMode);
                return group;
        }

        group.setButtonText(0, buttonText);

        return group;
    }

    /**
     * Clearing before adding keeps the bar at one group per bind.
     */
    public void bind(Context context, ShowModeFilter model) {
        clearFactories();

        addFactory(buildButtons(context, model));
    }
}
