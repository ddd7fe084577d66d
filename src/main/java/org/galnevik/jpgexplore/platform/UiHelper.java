/*
 * Static helpers for list and detail screens. They pick resource colors for price differences and
 * production status, format numbers, signed differences and insurance terms as strings, and bind
 * those strings into TextViews, hiding or blanking a view when there is nothing to show.
 */
package org.galnevik.jpgexplore.platform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.model.Ship;
import app.util.StringUtil;

import java.util.Locale;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;

public abstract class UiHelper {

    private static final int[] EMPTY_INT_ARRAY = new int[0];

    private static final int[] ACTIVATED_STATE_SET =
            {android.R.attr.state_activated};

    /**
     * The cut-offs are ±5% of anchor. With anchor = 100, a value of 6 gives the bad color, −6
     * gives the good color, and 3 gives neutral. With anchor = 0, any positive value is bad and
     * any negative value is good.
     */
    public static int diffColor(Context context, double value, double anchor) {
        final Resources resources = context.getResources();
        return resources.getColor(
                (value > anchor * 0.05f) ? R.color.price_diff_bad :
                (value < anchor * -0.05f) ? R.color.price_diff_good :
                        R.color.price_diff_neutral);
    }

    public static int statusColor(Context context, Ship.ProductionStatus status) {
        final Resources resources = context.getResources();

        final AppComponent component = AppComponentImpl.get(context);

        // When display settings are not visible, every status shows the flight-ready color.
        if (!component.getDisplaySettings().visible) {
            return resources.getColor(R.color.status_flight_ready);
        }

        switch (status) {
            case FLIGHT_READY:
                return resources.getColor(R.color.status_flight_ready);

            case READY:
                return resources.getColor(R.color.status_ready);

            case IN_PRODUCTION:
                return resources.getColor(R.color.status_production);

            case IN_CONCEPT:
                return resources.getColor(R.color.status_concept);

            // Any status not listed above uses the planned color.
            default:
                return resources.getColor(R.color.status_planned);
        }
    }

    public static int highlightColor(Context context, boolean highlighted) {
        return highlighted ? Color.BLUE : Color.BLACK;
    }

    public static String formatSignedDiff(double value) {
        // The sign is always shown and there are two decimals, using the default locale's decimal
        // mark. For example, 1.5 becomes "(+1.50)".
        return String.format(Locale.getDefault(), "(%+.2f)", value);
    }

    public static String formatInsuranceMonths(Context context, int count) {
        final Resources resources = context.getResources();

        // 0 shows a dash, −1 shows the insurance_lti string, and any other count fills the monthly
        // format string.
        switch (count) {
            case 0:
                return "-";

            case -1:
                return resources.getString(R.string.insurance_lti);

            default:
                return resources.getString(R.string.insurance_month, count);
        }
    }

    public static String statusName(Resources resources, Ship.ProductionStatus status) {
        // getCode is used as an index into the string array, so it must fall within the array's
        // bounds.
        return resources.getStringArray(R.array.ship_prod_status_array)[status.getCode()];
    }

    public static String formatNumber(Object o) {
        if (o instanceof Integer) {
            // US grouping is applied first and its commas are then swapped for spaces. For
            // example, 1234567 becomes "1 234 567" and the Double 1234.56 becomes "1 234.6". Other
            // types fall back to toString, and null throws.
            return String.format(Locale.US, "%,d", (Integer)o).replace(",", " ");
        }
        if (o instanceof Double) {
            return String.format(Locale.US, "%,.1f", (Double)o).replace(",", " ");
        }
        return o.toString();
    }

    public static String countryName(String iso3166countryCode) {
        // The country name is shown in the default locale's language.
        return new Locale("", iso3166countryCode).getDisplayCountry();
    }

    public static void bindDiff(TextView view, double diff, double value) {
        // A difference smaller than 0.01 in magnitude hides the view entirely. Otherwise the color
        // is chosen relative to value.
        if (Math.abs(diff) >= 0.01) {
            view.setTextColor(diffColor(view.getContext(), diff, value));
            view.setText(formatSignedDiff(diff));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void bindCountAndValue(TextView countView, TextView valueView, int count, double value) {
        // A count of zero or less shows a dash in both views instead of a value.
        if (count > 0) {
            countView.setText(String.valueOf(count));
            valueView.setText(StringUtil.formatDollars(value));
        } else {
            countView.setText("-");
            valueView.setText("-");
        }
    }
}
