/*
 * Lets the user choose a whole-dollar price on a seek bar with the step buttons from
 * PriceControls, plus a checkbox read through isRelative. Progress counts up from the minimum
 * price, which is rounded up, while the maximum is rounded down. The difference text is hidden,
 * and the seek bar listener only rewrites the price text. Listeners are bound at the end of the
 * constructor and removed in cancel and dismiss.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.util.StringUtil;

import org.galnevik.jpgexplore.R;

public final class SellPriceDialog extends DialogController implements SeekBar.OnSeekBarChangeListener {

    private final PriceControls priceControls;

    private final CheckBox relativeCheckBox;

    private final int minPrice;

    private SellPriceDialog(SellPriceBuilder builder) {
        super(builder, R.layout.dialog_change_sell_price);

        this.priceControls = new PriceControls(contentView);

        this.priceControls.priceDiffText.setVisibility(View.GONE);

        this.relativeCheckBox = contentView.findViewById(R.id.change_sell_relative_rsi_price);

        // The default is rounded, then clamped into the rounded range. For example, bounds -3.5
        // and 7.9 become -3 and 7, so the bar runs 0..10; a default of 8.4 rounds to 8, is clamped
        // to 7 and gives progress 10.
        int defaultPrice = (int) Math.round(builder.defaultPrice);

        this.minPrice = (int) Math.ceil(builder.minPrice);

        int maxPrice = (int) Math.floor(builder.maxPrice);
        defaultPrice = Math.max(this.minPrice, Math.min(maxPrice, defaultPrice));

        this.priceControls.priceSeekBar.setMax(maxPrice - this.minPrice);
        this.priceControls.priceSeekBar.setProgress(priceToProgress(defaultPrice));

        // Set by hand because the seek bar listener is only bound below, so the setProgress above
        // doesn't fire it.
        this.priceControls.priceText.setText(StringUtil.formatDollars(defaultPrice));

        this.priceControls.priceSeekBar.setOnSeekBarChangeListener(this);
        this.priceControls.bindListeners();
    }

    // Seek bar progress is counted from the minimum price.
    private double progressToPrice(int progress) {
        return this.minPrice + progress;
    }

    private int priceToProgress(double price) {
        return (int) (Math.round(price) - this.minPrice);
    }

    private void clearListeners() {
        this.priceControls.priceSeekBar.setOnSeekBarChangeListener(null);
        this.priceControls.clearListeners();
    }

    public SellPriceDialog show3() {
        super.show();

        return this;
    }

    /**
     * Read from the seek bar, so the result is a whole number counted up from the rounded minimum.
     */
    public double getPrice() {
        return progressToPrice(this.priceControls.priceSeekBar.getProgress());
    }

    public boolean isRelative() {
        return this.relativeCheckBox.isChecked();
    }

    @Override
    public void cancel() {
        clearListeners();

        super.cancel();
    }

    @Override
    public void dismiss() {
        clearListeners();

        super.dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.priceControls.priceText.setText(StringUtil.formatDollars(progressToPrice(progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Defaults to a range of -100 to 100 with a starting price of 0.
     */
    public static final class SellPriceBuilder extends DialogParams {
        private double minPrice = -100;
        private double maxPrice = 100;

        private double defaultPrice = 0;

        public SellPriceBuilder(Context context) {
            super(context);
        }

        public SellPriceDialog build() {
            return new SellPriceDialog(this);
        }

        public void setMaxPrice(double maxPrice) {
            this.maxPrice = maxPrice;
        }

        public void setMinPrice(double minPrice) {
            this.minPrice = minPrice;
        }

        public void setDefaultPrice(double defaultPrice) {
            this.defaultPrice = defaultPrice;
        }
    }
}
