/*
 * Lets the user pick how many items to sell and a whole-dollar price. The count uses a seek bar
 * with plus and minus buttons, and the price uses a seek bar with the step buttons from
 * PriceControls. Both seek bars store offsets: count progress 0 is one item, and price progress 0
 * is the minimum price. onProgressChanged keeps the count text, price text and optional difference
 * from a reference price in step with either bar. Listeners are bound only at the end of the
 * constructor and are removed in cancel and dismiss.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.StringUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.platform.UiHelper;

public final class SellCountDialog extends DialogController implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final TextView countText;
    private final SeekBar countSeekBar;

    private final Button plusOneButton;
    private final Button minusOneButton;

    /**
     * When null, the difference text is hidden; otherwise it shows the chosen price minus this
     * value.
     */
    private final Double referencePrice;

    private final PriceControls priceControls;

    private final int minPrice;

    private SellCountDialog(SellCountBuilder builder) {
        super(builder, R.layout.dialog_change_sell_item);

        this.countText = contentView.findViewById(R.id.change_sell_count_text);
        this.countSeekBar = contentView.findViewById(R.id.change_sell_count_value);

        this.plusOneButton = contentView.findViewById(R.id.change_sell_count_plus_one);
        this.minusOneButton = contentView.findViewById(R.id.change_sell_count_minus_one);

        this.priceControls = new PriceControls(contentView);
        this.referencePrice = builder.referencePrice;

        int maxCount = builder.maxCount;

        TextView textView;

        // Rounding both bounds inward keeps every seek bar step a whole price inside the requested
        // range; for example, min 1.2 and max 9.8 become 2 and 9, so the price bar runs 0..7.
        this.minPrice = (int) Math.round(Math.ceil(builder.minPrice));

        int maxPrice = (int) Math.round(Math.floor(builder.maxPrice));

        int defaultCount;

        if (builder.defaultCount != null) {
            // Kept within 1..maxCount, so the count shown is the one getCount returns.
            defaultCount = Math.max(1, Math.min(builder.defaultCount, maxCount));
        } else {
            defaultCount = maxCount;
        }

        // With a maximum of one there is nothing to choose, so the count seek bar and its buttons
        // are hidden and only the count text remains.
        if (maxCount <= 1) {
            ViewGroup seekBarLayout = contentView.findViewById(R.id.change_sell_count_seek_bar_layout);
            ViewGroup buttonBarLayout = contentView.findViewById(R.id.change_sell_count_button_bar_layout);

            seekBarLayout.setVisibility(View.GONE);
            buttonBarLayout.setVisibility(View.GONE);
        } else {
            textView = contentView.findViewById(R.id.change_sell_count_max_value);

            textView.setText(String.valueOf(maxCount));

            // The count ranges from 1 to builder.maxCount. For example, 5 gives progress 0..4,
            // which maps to counts 1..5.
            this.countSeekBar.setMax(builder.maxCount - 1);
            this.countSeekBar.setProgress(countToProgress(defaultCount));
        }

        // Set by hand because the seek bar listener isn't bound yet, so the setProgress above
        // doesn't update this text.
        this.countText.setText(String.valueOf(defaultCount));

        textView = contentView.findViewById(R.id.change_sell_price_min_value);

        textView.setText(String.valueOf(minPrice));

        textView = contentView.findViewById(R.id.change_sell_price_max_value);

        textView.setText(String.valueOf(maxPrice));

        double defaultPrice;

        // With no default, the price starts at the rounded-down maximum.
        if (builder.defaultPrice != null) {
            defaultPrice = builder.defaultPrice;
        } else {
            defaultPrice = maxPrice;
        }

        this.priceControls.priceSeekBar.setMax(maxPrice - minPrice);
        // setProgress keeps progress within 0..max, so a default outside the range is pulled to
        // the nearest end. Reading the price back from the bar makes the text and the difference
        // show the price actually selected.
        this.priceControls.priceSeekBar.setProgress(priceToProgress(defaultPrice));
        defaultPrice = progressToPrice(this.priceControls.priceSeekBar.getProgress());

        this.priceControls.priceText.setText(StringUtil.formatDollars(defaultPrice));

        // For example, a price of 12 with a reference of 10 passes a difference of 2 along with
        // the reference.
        if (this.referencePrice != null) {
            UiHelper.bindDiff(this.priceControls.priceDiffText, defaultPrice - this.referencePrice, this.referencePrice);
        } else {
            this.priceControls.priceDiffText.setVisibility(View.GONE);
        }

        bindListeners();
    }

    // Price seek bar progress is counted from the minimum price.
    private int priceToProgress(double price) {
        // The price is rounded to the nearest whole number first; with minPrice 2, a price of 5.6
        // gives 6 - 2 = 4.
        return (int) (Math.round(price) - this.minPrice);
    }

    // Count seek bar progress 0 stands for a count of one.
    private int countToProgress(int count) {
        return count - 1;
    }

    private int progressToCount(int progress) {
        return progress + 1;
    }

    private double progressToPrice(int progress) {
        return this.minPrice + progress;
    }

    private void clearListeners() {
        this.countSeekBar.setOnSeekBarChangeListener(null);

        this.plusOneButton.setOnClickListener(null);
        this.minusOneButton.setOnClickListener(null);

        this.priceControls.priceSeekBar.setOnSeekBarChangeListener(null);
        this.priceControls.clearListeners();
    }

    private void adjustCount(int amount) {
        this.countSeekBar.setProgress(this.countSeekBar.getProgress() + amount);
    }

    private void bindListeners() {
        this.countSeekBar.setOnSeekBarChangeListener(this);

        this.plusOneButton.setOnClickListener(this);
        this.minusOneButton.setOnClickListener(this);

        this.priceControls.priceSeekBar.setOnSeekBarChangeListener(this);
        this.priceControls.bindListeners();
    }

    public SellCountDialog show2() {
        super.show();

        return this;
    }

    /**
     * Count and price are read back from the seek bars, so they reflect both the buttons and
     * dragging; the price is always a whole number.
     */
    public int getCount() {
        return progressToCount(this.countSeekBar.getProgress());
    }

    public double getPrice() {
        return progressToPrice(this.priceControls.priceSeekBar.getProgress());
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

    /**
     * Handles only the count buttons. The price step buttons are handled by PriceControls, and the
     * seek bar changes they cause reach onProgressChanged below.
     */
    @Override
    public void onClick(View v) {
        int delta;

        switch (v.getId()) {
            case R.id.change_sell_count_plus_one:
                delta = 1;

                break;
            case R.id.change_sell_count_minus_one:
                delta = -1;

                break;
            default:

                return;
        }

        adjustCount(delta);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, so the bar's id chooses which label to update. It
        // also runs for changes made in code, such as those from the step buttons.
        switch (seekBar.getId()) {
            case R.id.change_sell_price_value:
                double price = progressToPrice(progress);

                this.priceControls.priceText.setText(StringUtil.formatDollars(price));

                if (this.referencePrice != null) {
                    UiHelper.bindDiff(this.priceControls.priceDiffText, price - this.referencePrice, this.referencePrice);
                } else {
                    this.priceControls.priceDiffText.setVisibility(View.GONE);
                }

                break;

            case R.id.change_sell_count_value:

                this.countText.setText(String.valueOf(progressToCount(progress)));

                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Defaults are a price range of 1 to 100 and a maximum count of 1. A null default count or
     * price falls back to the maximum, and a null reference price hides the difference.
     */
    public static final class SellCountBuilder extends DialogParams {
        private double minPrice = 1;
        private double maxPrice = 100;

        private int maxCount = 1;

        private Integer defaultCount;
        private Double defaultPrice;
        private Double referencePrice;

        public SellCountBuilder(Context context) {
            super(context);
        }

        public SellCountDialog build() {
            return new SellCountDialog(this);
        }

        public void setMaxPrice(double maxPrice) {
            this.maxPrice = maxPrice;
        }

        public void setReferencePrice(Double referencePrice) {
            this.referencePrice = referencePrice;
        }

        public void setDefaultCount(Integer defaultCount) {
            this.defaultCount = defaultCount;
        }

        public void setMinPrice(double minPrice) {
            this.minPrice = minPrice;
        }

        /**
         * Values of 0 or less are ignored, so maxCount stays at least 1.
         */
        public void setMaxCount(int maxCount) {
            if (maxCount > 0) {
                this.maxCount = maxCount;
            }
        }

        public void setDefaultPrice(Double defaultPrice) {
            this.defaultPrice = defaultPrice;
        }
    }
}
