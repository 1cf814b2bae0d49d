package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

/**
 * Stand-in for Yandex MapKit's MapView: a real view (a FrameLayout, usable from layout XML) that
 * holds a Map; it draws no map (no tile service here).
 */
public class MapView extends FrameLayout {

    private final Map map;
    private final MapWindow mapWindow = new MapWindow() {
    };
    private boolean started;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new Map(this);
    }

    public Map getMap() {
        return map;
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    /**
     * Only sets a flag here; MapKit's MapView starts and stops rendering in onStart and onStop.
     */
    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }
}
