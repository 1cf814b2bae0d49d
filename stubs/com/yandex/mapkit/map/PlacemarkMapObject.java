package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

/**
 * Stand-in for Yandex MapKit's PlacemarkMapObject: a point on the map with an icon (kept, not drawn).
 * A placemark gathered into a cluster is hidden while the cluster stands.
 */
public class PlacemarkMapObject extends MapObject {

    private final Point geometry;
    private ImageProvider icon;
    private IconStyle iconStyle;
    boolean visible = true;

    PlacemarkMapObject(BaseMapObjectCollection parent, Point geometry, ImageProvider icon, IconStyle iconStyle) {
        super(parent);
        this.geometry = geometry;
        this.icon = icon;
        this.iconStyle = iconStyle;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
    }

    public void setIconStyle(IconStyle iconStyle) {
        this.iconStyle = iconStyle;
    }

    public Point getGeometry() {
        return geometry;
    }
}
