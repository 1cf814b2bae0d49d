package com.yandex.mapkit.map;

import android.graphics.PointF;

/**
 * Stand-in for Yandex MapKit's IconStyle: how a placemark's icon is placed (its anchor, as fractions
 * of the icon's width and height).
 */
public class IconStyle {

    private PointF anchor;

    public IconStyle() {
    }

    public IconStyle setAnchor(PointF anchor) {
        this.anchor = anchor;
        return this;
    }
}
