/*
 * Holds the resources and enabled state for one choice row; textRes is required, while iconRes and
 * summaryRes default to 0 and enabled to true.
 */
package org.galnevik.jpgexplore.ui.dialog;

public class ChoiceItem {
    public int iconRes;
    public final int textRes;

    public int summaryRes;

    public boolean enabled = true;

    public ChoiceItem(int textRes) {
        this.textRes = textRes;
    }

    public ChoiceItem(int textRes, int summaryRes, boolean enabled) {
        this.textRes = textRes;
        this.summaryRes = summaryRes;
        this.enabled = enabled;
    }
}
