/*
 * Handles taps on a help tip. Tapping the text swaps in another randomly picked tip, which may be
 * the same one. Tapping the icon hides the tip and moves HelpTipFragment.nextShowTime one day
 * ahead; because that field is static, the delay covers every HelpTipFragment in the process.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.SystemClock;
import android.view.View;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.model.Alert;

class HelpTipClickListener implements View.OnClickListener {
    final HelpTipFragment fragment;

    HelpTipClickListener(HelpTipFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_tip_text:
                Alert nextTip = fragment.pickRandomTip();
                if (nextTip != null) {
                    fragment.showHelp(nextTip);
                }

                break;
            case R.id.help_tip_icon:
                if (fragment.helpView != null) {
                    HelpTipFragment.nextShowTime =
                            SystemClock.elapsedRealtime() +
                                    HelpTipFragment.REPEAT_INTERVAL;

                    fragment.helpView.hide();
                }

                break;
        }
    }
}
