/*
 * Shows an occasional help tip at the bottom of a fragment's view. Tips come in through
 * setHelpTips or addHelpTip before the view is ready. onViewReady then decides whether to show
 * one, adds a HelpTipView to the root view and fills it through showHelp, and HelpTipClickListener
 * reacts to taps on that view. onClose drops the view and the tips, so they have to be supplied
 * again for the next view.
 */
package org.galnevik.jpgexplore.navigation2;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.model.Alert;
import org.galnevik.jpgexplore.ui.HelpTipView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class HelpTipFragment extends ManagedFragment {
    /**
     * One day in milliseconds, added to the elapsed-realtime clock when a tip is dismissed.
     */
    static final long REPEAT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Shared by all instances and 0 at first, so the time check passes until a tip has been
     * dismissed.
     */
    static long nextShowTime;

    private ArrayList<Alert> helpTips;
    HelpTipView helpView;

    private final View.OnClickListener clickListener = new HelpTipClickListener(this);

    private boolean shouldShow(Context context) {
        // A tip appears only when the display setting is enabled, the dismissal delay has passed
        // and a 1-in-10 draw succeeds, so about one eligible view in ten shows a tip.
        return AppComponentImpl.get(context).getDisplaySettings().enabled &&
                SystemClock.elapsedRealtime() >= nextShowTime &&
                new Random().nextInt(10) == 0;
    }

    void showHelp(Alert alert) {
        if (helpView != null) {
            // A tip with no message falls back to its code.
            if (alert.message != null) {
                helpView.setHelpInfo(alert.message);
            } else {
                helpView.setHelpInfo(alert.code);
            }

            helpView.setHelpType(alert.level);
            helpView.setOnClickListener(clickListener);
            helpView.setGravity(Gravity.BOTTOM);

            helpView.show();
        }
    }

    final Alert pickRandomTip() {
        if (helpTips == null || helpTips.isEmpty()) {
            return null;
        }

        // Each tip is equally likely; with three tips the index is 0, 1 or 2.
        int index = new Random().nextInt(helpTips.size());
        return helpTips.get(index);
    }

    @Override
    public void onViewReady(Context context, View view, Bundle state) {
        super.onViewReady(context, view, state);

        if (helpTips != null && shouldShow(context)) {
            Alert nextTip = pickRandomTip();
            if (nextTip != null) {
                helpView = new HelpTipView(context);
                ((ViewGroup) view).addView(helpView);

                showHelp(nextTip);
            }
        }
    }

    public final void setHelpTips(ArrayList<Alert> helpTips) {
        this.helpTips = helpTips;
    }

    public final void addHelpTip(Alert tip) {
        if (helpTips == null) {
            helpTips = new ArrayList<>(1);
        }

        helpTips.add(tip);
    }

    @Override
    public final Navigator getStore() {
        return AppComponentImpl.get(getContext()).getNavigator();
    }

    @Override
    public void onClose() {
        if (helpView != null) {
            helpView.close();
            helpView = null;
        }

        clearHelpTips();

        super.onClose();
    }

    public final void clearHelpTips() {
        helpTips = null;
    }
}
