/*
 * Binds the price seek bar, its two labels and six step buttons found in a dialog layout. Each
 * button moves the seek bar by 1, 5 or 10 in either direction. The seek bar's own change listener,
 * set by the owning dialog, turns the new progress into the displayed text. Owners call
 * bindListeners once their seek bar is set up, and clearListeners when the dialog closes.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.galnevik.jpgexplore.R;

final class PriceControls implements View.OnClickListener {
    private final Button plusOneButton;
    private final Button plusFiveButton;
    private final Button plusTenButton;

    private final Button minusOneButton;
    private final Button minusFiveButton;
    private final Button minusTenButton;

    /**
     * Package-visible so the owning dialog can set the price text and show or hide the difference
     * text.
     */
    final TextView priceText;
    final TextView priceDiffText;

    final SeekBar priceSeekBar;

    PriceControls(View rootView) {
        this.priceText = rootView.findViewById(R.id.change_sell_price_text);
        this.priceDiffText = rootView.findViewById(R.id.change_sell_price_diff_text);

        this.priceSeekBar = rootView.findViewById(R.id.change_sell_price_value);

        this.plusOneButton = rootView.findViewById(R.id.change_sell_price_plus_one);
        this.plusFiveButton = rootView.findViewById(R.id.change_sell_price_plus_five);
        this.plusTenButton = rootView.findViewById(R.id.change_sell_price_plus_ten);

        this.minusOneButton = rootView.findViewById(R.id.change_sell_price_minus_one);
        this.minusFiveButton = rootView.findViewById(R.id.change_sell_price_minus_five);
        this.minusTenButton = rootView.findViewById(R.id.change_sell_price_minus_ten);
    }

    /**
     * SeekBar.setProgress keeps progress within 0..max, so a step past either end stops at that
     * end; for example, progress 3 with a minus-ten step becomes 0.
     */
    private void adjustProgress(int amount) {
        this.priceSeekBar.setProgress(this.priceSeekBar.getProgress() + amount);
    }

    void clearListeners() {
        this.plusOneButton.setOnClickListener(null);
        this.plusFiveButton.setOnClickListener(null);
        this.plusTenButton.setOnClickListener(null);

        this.minusOneButton.setOnClickListener(null);
        this.minusFiveButton.setOnClickListener(null);
        this.minusTenButton.setOnClickListener(null);
    }

    void bindListeners() {
        this.plusOneButton.setOnClickListener(this);
        this.plusFiveButton.setOnClickListener(this);
        this.plusTenButton.setOnClickListener(this);
        this.minusOneButton.setOnClickListener(this);
        this.minusFiveButton.setOnClickListener(this);
        this.minusTenButton.setOnClickListener(this);
    }

    /**
     * Maps the clicked button's id to a step; a view with any other id leaves progress alone.
     */
    @Override
    public void onClick(View v) {
        int delta;

        switch (v.getId()) {
            case R.id.change_sell_price_plus_one:
                delta = 1;

                break;
            case R.id.change_sell_price_plus_five:
                delta = 5;

                break;
            case R.id.change_sell_price_plus_ten:
                delta = 10;

                break;
            case R.id.change_sell_price_minus_one:
                delta = -1;

                break;
            case R.id.change_sell_price_minus_five:
                delta = -5;

                break;
            case R.id.change_sell_price_minus_ten:
                delta = -10;

                break;
            default:

                return;
        }

        adjustProgress(delta);
    }
}
