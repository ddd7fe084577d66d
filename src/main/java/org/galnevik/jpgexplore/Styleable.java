package org.galnevik.jpgexplore;

/**
 * Attribute arrays of the custom views, as declared in res/values/attrs.xml.
 */
public final class Styleable {
    /** Index 0: map (reference to the map XML). */
    public static final int[] MapView = R.styleable.MapView;

    /**
     * Indices 0-14: borderTextColor, borderTextSize, categoryText, hexagonBorderColor,
     * hexagonBorderSize, hexagonFillColor, hexagonHighlightColor, hexagonPadding,
     * innerLargeTextColor, innerLargeTextSize, innerSmallTextColor, innerSmallTextSize,
     * perMountCount, sizeText, totalMountsCount.
     */
    public static final int[] SpecBoxView = R.styleable.SpecBoxView;

    private Styleable() {
    }
}
