package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

/**
 * Stand-in for Yandex MapKit's MapObjectTapListener: hears taps on the objects of a collection; true
 * when handled (the tap then goes no further up the collections).
 */
public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
