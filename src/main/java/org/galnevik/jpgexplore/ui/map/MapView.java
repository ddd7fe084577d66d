/*
 * Shows a map whose structure is loaded from an XML resource, named by a styled attribute or by
 * setMapResourceId. Loading hands this view to MapXmlParser, which sets the drawable and resolves
 * path ids through it. A parse, read or format failure is logged and leaves no map data, and both
 * level getters then treat the map as having zero levels.
 */
package org.galnevik.jpgexplore.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;

import b.b.c_2;
import b.b.d_2;

import app.util.FormatException;

import java.io.IOException;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.Styleable;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("ClickableViewAccessibility")
public final class MapView extends d_2 {
    private static final String TAG = MapView.class.getSimpleName();

    private MapData mapData;
    private int activeLevel;

    public MapView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Resource id 0 returns null without reading any resource. The resource parser is closed in
     * finally whether parsing succeeds or throws.
     */
    private MapData parseMap(int resId) {
        if (resId == 0) {
            return null;
        }

        MapData data = null;
        XmlResourceParser resParser = getResources().getXml(resId);
        MapXmlParser xmlParser = new MapXmlParser(resParser, this);

        try {
            data = xmlParser.parse();
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Failed parse map: ", e);
        } catch (IOException e) {
            Log.e(TAG, "Failed read map: ", e);
        } catch (FormatException e) {
            Log.e(TAG, "Invalid map xml: ", e);
        } finally {
            resParser.close();
        }

        return data;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.MapView, defStyle, 0);

        int resId = 0;

        try {
            // Reads index 0 of the MapView styleable as a resource id and falls back to 0, which
            // loads no map.
            resId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }

        setMapResourceId(resId);

        setBackgroundResource(R.drawable.paper_grid_background);
        setViewTransformer(new c_2(context, this));
        setScaleType(ScaleType.MATRIX);
        setOnPathClickListener(new MapPathClickListener(this));
    }

    public int getActiveLevel() {
        return activeLevel;
    }

    public int getLevelCount() {
        return mapData != null ? mapData.getLevelCount() : 0;
    }

    /**
     * Ignored when no map is loaded or the index is outside 0 to count minus 1. With three levels,
     * setActiveLevel(3) keeps the current level.
     */
    public void setActiveLevel(int level) {
        if (mapData == null) {
            return;
        }

        if (activeLevel != level) {
            if (level >= 0 && level < mapData.getLevelCount()) {
                activeLevel = level;
            }
        }
    }

    public void setMapResourceId(int resId) {
        // The index is reset before parsing, so it stays 0 even when the new resource fails to
        // load.
        activeLevel = 0;

        mapData = parseMap(resId);
    }
}
